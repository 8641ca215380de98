// Stand-in for Firebase Analytics (Google's service can't be reached here): the type the app
// declares, and nothing more.
package com.google.firebase.analytics

class FirebaseAnalytics
