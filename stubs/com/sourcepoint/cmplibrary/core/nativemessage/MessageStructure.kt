// Stand-in for the Sourcepoint CMP SDK (see SpConsentLib.kt): the native message type.
package com.sourcepoint.cmplibrary.core.nativemessage

/**
 * Empty, unlike the SDK's message.
 */
class MessageStructure
