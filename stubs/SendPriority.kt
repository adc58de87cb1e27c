// Stand-in for the SDK core's message priorities.
package ir.dorravo.internal.messaging

enum class SendPriority { IMMEDIATE, WHENEVER }
