// Stand-in for the session module: whether this is the app's first session, as the host says.
package ir.dorravo.session

class Session(var isFirstSession: Boolean = true)
