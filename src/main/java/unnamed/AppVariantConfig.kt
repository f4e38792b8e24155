/*
 * Holds per-variant settings: a redirect URI, which may be null, and which handler takes consent
 * actions.
 */
package unnamed

/**
 * Settings of the app's build variant, read from its resources by the application.
 */
data class AppVariantConfig(
    val obleraAccountSDKRedirectURI: String?,
    val sourcepointActionHandler: ActionHandlerType
)

/** Which handler takes the consent dialogs' custom actions. */
enum class ActionHandlerType {
    OBLERA,
    NONE
}
