// Stand-in shim: Fuel 1.x's com.github.kittinunf.fuel.android.core.Json is fuel-json's FuelJson in
// Fuel 2.3.1 (same obj() and array()).
package com.github.kittinunf.fuel.android.core

typealias Json = com.github.kittinunf.fuel.json.FuelJson
