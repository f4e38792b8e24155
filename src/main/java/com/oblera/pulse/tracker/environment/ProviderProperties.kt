/*
 * Resolves product and product type once, filling any gap from the application and device
 * properties; id and productTag are kept exactly as given. For example, a null productType on a
 * tablet gives "TabletApp".
 */
package com.oblera.pulse.tracker.environment

/**
 * The event provider. The product defaults to the application id and the product type to the kind
 * of device.
 */
class ProviderProperties(applicationProperties: ApplicationProperties, deviceProperties: DeviceProperties,
                         val id: String, product: String?, productType: String?, val productTag: String?) {
    val product: String = product ?: applicationProperties.id

    val productType: String = productType ?: if (deviceProperties.isTablet) "TabletApp" else "MobileApp"
}
