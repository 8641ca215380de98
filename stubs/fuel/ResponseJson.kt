// Stand-in shim: Fuel 1.x kept responseJson in fuel-android (package ...android.extension); Fuel 1.x
// isn't served, and Fuel 2.3.1 moved it to fuel-json. This keeps the app's 1.x imports, handing on
// to fuel-json.
package com.github.kittinunf.fuel.android.extension

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.core.requests.CancellableRequest
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.result.Result
import com.github.kittinunf.fuel.json.responseJson as fuelJsonResponseJson

fun Request.responseJson(handler: (Request, Response, Result<FuelJson, FuelError>) -> Unit): CancellableRequest =
    fuelJsonResponseJson(handler)
