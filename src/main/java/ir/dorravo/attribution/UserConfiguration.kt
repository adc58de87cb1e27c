package ir.dorravo.attribution

/**
 * Values that the app or its manifest gives; the install report carries them, empty ones as null.
 */
class UserConfiguration {
    var trackerToken = ""
    var storeName = ""
}
