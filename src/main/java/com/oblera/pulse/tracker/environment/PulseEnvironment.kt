/*
 * Collects everything the tracker needs about its app, device, deployment and networking into one
 * object whose public properties can only be read from outside, built through the nested Builder.
 * The Builder gathers optional settings, turning most empty strings into null, and build() passes
 * every one of them to the constructor. Its init block then resolves defaults in a fixed order:
 * configuration URL, organization, the formatted client id, then tracker, application, device and
 * provider properties, each feeding the next. Advertising id and location come from injected
 * providers or factory defaults and are queried on every read, while the LiveData accessors
 * delegate to LiveDataHolder.
 */
package com.oblera.pulse.tracker.environment

import android.content.Context
import android.location.Location
import android.util.Log
import com.oblera.pulse.tracker.advertising.vendors.AdvertisingVendors
import com.oblera.pulse.tracker.internal.utils.AssertionUtils
import com.oblera.pulse.tracker.internal.utils.ObleraUtils
import com.oblera.pulse.tracker.internal.utils.TextUtils
import java.util.Collections
import java.util.LinkedList
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import androidx.lifecycle.LiveData

/**
 * Normally created through Builder.build(); parameters left null are filled with defaults in init,
 * and the lists and map are wrapped or copied there.
 */
class PulseEnvironment(context: Context, configurationUrl: String?, organization: String?, clientId: String,
                                           deployStage: String?, deployTag: String?, applicationId: String?,
                                           applicationVersionCode: Int?, applicationLabel: String?,
                                           providerProduct: String?, providerProductType: String?,
                                           providerProductTag: String?, isTablet: Boolean?,
                                           advertisingIdProvider: AdvertisingIdProvider?, locationProvider: LocationProvider?,
                                           requireAdvertisingOptIn: Boolean, advertisingVendors: List<AdvertisingVendors>?,
                                           additionalUserAgentTokens: String?, interceptors: List<Interceptor>, networkInterceptors: List<Interceptor>,
                                           isDebug: Boolean, configurationOptions: Map<String, Any?>, companyBelonging: CompanyBelonging) {
    companion object {
        private const val DEFAULT_CONFIGURATION_URL = "https://sdkconfig.tracker.example/org_default/config/"
        private const val DEFAULT_ORGANIZATION = "oblera"
    }

    /**
     * Holds whatever context the constructor received; the Builder always passes an application
     * context, and applicationContext below re-derives it either way.
     */
    private var context: Context
    var companyBelonging: CompanyBelonging
        private set
    private val defaultOrganization: String
    var deployStage: String?
        private set
    var deployTag: String?
        private set
    var configurationUrl: String
        private set
    var organization: String
        private set
    private var clientId: String
    /**
     * Derived in init from the resolved organization and clientId by ObleraUtils.formatClientId,
     * and exposed as sdrnAppClientId.
     */
    private var sdrnClientId: String
    var trackerProperties: TrackerProperties
        private set
    var applicationProperties: ApplicationProperties
        private set
    var deviceProperties: DeviceProperties
        private set
    var providerProperties: ProviderProperties
        private set
    private var advertisingIdProvider: AdvertisingIdProvider
    private var locationProvider: LocationProvider
    var requireAdvertisingOptIn: Boolean
        private set
        get() = field
    private var advertisingVendors: List<AdvertisingVendors>?
    var interceptors: List<Interceptor>
        private set
        get() = field
    var networkInterceptors: List<Interceptor>
        private set
        get() = field
    var isDebug: Boolean
        private set
        get() = field

    /**
     * Private copy made in init, so later changes to the Builder's map do not reach an environment
     * that is already built.
     */
    private var configurationOptions: Map<String, Any?>

    init {
        this.context = context
        this.companyBelonging = companyBelonging
        defaultOrganization = DEFAULT_ORGANIZATION
        this.deployStage = deployStage
        this.deployTag = deployTag
        // The builder's URL wins; otherwise it is derived from the company belonging and the deploy stage
        this.configurationUrl = configurationUrl ?: getConfigurationEndpoint()
        // A null or empty organization falls back to "oblera". This must be set before
        // sdrnClientId and applicationProperties, which both read it.
        this.organization = if (!TextUtils.isEmpty(organization)) organization!! else DEFAULT_ORGANIZATION
        this.clientId = clientId
        sdrnClientId = ObleraUtils.formatClientId(this.organization, this.clientId)
        // Created first because DeviceProperties takes it, and ProviderProperties in turn needs
        // both the application and the device properties.
        trackerProperties = TrackerProperties()
        applicationProperties = ApplicationProperties(this.context, this.organization, applicationId,
                applicationVersionCode, applicationLabel)
        // DeviceProperties receives this environment while init is still running, so the fields
        // assigned further down, such as the advertising and location providers, are not yet set
        // at that moment.
        deviceProperties = DeviceProperties(this.context, trackerProperties, this, additionalUserAgentTokens,
                isTablet)
        providerProperties = ProviderProperties(applicationProperties, deviceProperties, sdrnClientId,
                providerProduct, providerProductType, providerProductTag)
        // Only an actual Boolean true turns this on; a missing key, false, or the string "true"
        // all leave it false.
        val enableAdvancedTesting = true == configurationOptions["enable_advanced_testing"]
        // A caller-supplied provider is used as is; otherwise the factory builds one, passing the
        // advanced-testing flag.
        this.advertisingIdProvider = advertisingIdProvider
                ?: AdvertisingIdProviderFactory.create(this.context, enableAdvancedTesting)
        // Without a caller-supplied provider the factory's result is used, and a null from the
        // factory throws here.
        this.locationProvider = locationProvider ?: LocationProviderFactory.create(this.context)!!
        this.requireAdvertisingOptIn = requireAdvertisingOptIn
        this.advertisingVendors = advertisingVendors
        // The lists from build() are already fresh copies; wrapping them stops users of the public
        // getters from changing them.
        this.interceptors = Collections.unmodifiableList(interceptors)
        this.networkInterceptors = Collections.unmodifiableList(networkInterceptors)
        this.isDebug = isDebug
        this.configurationOptions = configurationOptions.toMap()
    }

    /**
     * Read from LiveDataHolder, not from any field of this instance, so this and the other
     * LiveData accessors do not depend on the builder settings.
     */
    val environmentIdLiveData: LiveData<*>
        get() = LiveDataHolder.environmentIdLiveData

    /**
     * Asks the provider on every access rather than caching, so two reads can return different
     * values.
     */
    val advertisingId: String?
        get() = advertisingIdProvider.get()

    val userIdLiveData: LiveData<*>
        get() = LiveDataHolder.userIdLiveData

    val jweTokenLiveData: LiveData<String?>
        get() = LiveDataHolder.jweTokenLiveData

    val doTrackingLiveData: LiveData<*>
        get() = LiveDataHolder.doTrackingLiveData

    val advertisingIdentifiersLiveData: LiveData<*>
        get() = LiveDataHolder.advertisingIdentifiersLiveData

    val appClientId: String
        get() = clientId

    val sdrnAppClientId: String
        get() = sdrnClientId

    /**
     * Like advertisingId, this queries the provider on each read and may return null.
     */
    val location: Location?
        get() = locationProvider.get()

    /**
     * A vendor list never set on the builder is reported as an empty list.
     */
    fun getAdvertisingVendors(): List<AdvertisingVendors> = advertisingVendors ?: emptyList()

    /**
     * Returns null both for an absent key and for a key stored with a null value; debug() and
     * configurationTag() store their values here under fixed keys.
     */
    fun getConfigurationOption(key: String): Any? {
        return configurationOptions[key]
    }

    /**
     * Returns the application context of the stored context, whatever kind of context that is.
     */
    val applicationContext: Context
        get() = context.applicationContext

    /**
     * Called from init only after companyBelonging and deployStage are assigned. A null
     * deployStage falls back to DeployStage.PRO's value, so with no stage set the URL is chosen
     * for the PRO stage and the given company belonging.
     */
    private fun getConfigurationEndpoint(): String {
        val obleraDeployStage = DeployStage.fromDeployStageString(deployStage ?: DeployStage.PRO.value)
        return ConfigurationEndpoints.getConfigurationUrl(companyBelonging, obleraDeployStage)
    }

    /**
     * Mutable collector for the environment's settings; each setter returns the builder so calls
     * can be chained, and build() can run more than once because it hands over copies of the
     * interceptor lists.
     */
    class Builder {
        private val context: Context
        private val clientId: String
        private val companyBelonging: CompanyBelonging
        private var deployStage: String? = null
        private var deployTag: String? = null
        private var applicationId: String? = null
        private var applicationVersionCode: Int? = null
        private var applicationLabel: String? = null
        private var providerProduct: String? = null
        private var providerProductType: String? = null
        private var providerProductTag: String? = null
        private var isTablet: Boolean? = null
        private var configurationUrl: String? = null
        private var organization: String? = null
        private var advertisingIdProvider: AdvertisingIdProvider? = null
        private var locationProvider: LocationProvider? = null
        private var requireAdvertisingOptIn = false
        private var advertisingVendors: List<AdvertisingVendors>? = null
        private var additionalUserAgentTokens: String? = null
        private val interceptors: MutableList<Interceptor>
        private val networkInterceptors: MutableList<Interceptor>
        private val configurationOptions: MutableMap<String, Any?>
        private var isDebug = false

        /**
         * Defaults the company belonging to CompanyBelonging.MEDIA.
         */
        constructor(appContext: Context, appClientId: String): this(appContext, appClientId, CompanyBelonging.MEDIA)

        constructor(context: Context, clientId: String, companyBelonging: CompanyBelonging) {
            this.clientId = clientId
            this.companyBelonging = companyBelonging
            this.context = context.applicationContext // Retrieve the application context
            interceptors = LinkedList()
            networkInterceptors = LinkedList()
            // Starts from ConfigurationOptions' defaults, which debug(), configurationTag() and
            // setConfigurationOption() then overwrite key by key.
            configurationOptions = ConfigurationOptions.createDefault()
        }

        /**
         * Only warns: when a stage other than PRO is set and deployTag is null or empty, a message
         * is logged and build() still goes ahead. With no stage set at all, nothing is checked.
         */
        private fun validateDeployTag() {
            if (deployStage != null && DeployStage.PRO.value != deployStage &&
                    TextUtils.isEmpty(deployTag)) {
                try {
                    Log.w("PULSE", "If deployStage isn't 'pro', non-empty deployTag must also be set.")
                } catch (ex: Exception) {
                    // Logging is best effort; failures are ignored
                }

            }
        }

        /**
         * Sets whether the device is treated as a tablet.
         */
        fun tablet(isTablet: Boolean): Builder {
            this.isTablet = isTablet
            return this
        }

        /**
         * Specifies the organization.
         * Default: "oblera".
         */
        fun organization(organization: String): Builder {
            // An empty string is stored as null, so init falls back to the default organization
            // instead of using an empty one.
            this.organization = if (TextUtils.isEmpty(organization)) null else organization
            return this
        }

        fun configurationUrl(configurationUrl: String): Builder {
            // Validated by AssertionUtils when set, before being stored; without this call init
            // derives the URL from the company belonging and deploy stage.
            AssertionUtils.assertTrue("Configuration URL must end with '/' and be a proper URL.",
                    TextUtils.isValidBaseUrl(configurationUrl))
            this.configurationUrl = configurationUrl
            return this
        }

        fun deployStage(deployStage: DeployStage): Builder {
            // Stores the enum's string value; an empty value becomes null, which
            // getConfigurationEndpoint then treats as the PRO stage.
            this.deployStage = if (TextUtils.isEmpty(deployStage.value)) null else deployStage.value
            return this
        }

        fun deployTag(deployTag: String?): Builder {
            // Null or empty becomes null; validateDeployTag checks this field when build() runs.
            this.deployTag = if (TextUtils.isEmpty(deployTag)) null else deployTag
            return this
        }

        fun applicationVersionCode(applicationVersionCode: Int): Builder {
            this.applicationVersionCode = applicationVersionCode
            return this
        }

        fun applicationLabel(applicationLabel: String): Builder {
            // Like the other string setters here, an empty label is stored as null so the property
            // classes receive null rather than an empty string.
            this.applicationLabel = if (TextUtils.isEmpty(applicationLabel)) null else applicationLabel
            return this
        }

        fun applicationId(applicationId: String): Builder {
            this.applicationId = if (TextUtils.isEmpty(applicationId)) null else applicationId
            return this
        }

        fun providerProduct(providerProduct: String): Builder {
            this.providerProduct = if (TextUtils.isEmpty(providerProduct)) null else providerProduct
            return this
        }

        fun providerProductType(productType: String): Builder {
            this.providerProductType = if (TextUtils.isEmpty(productType)) null else productType
            return this
        }

        fun providerProductTag(productTag: String?): Builder {
            providerProductTag = if (TextUtils.isEmpty(productTag)) null else productTag
            return this
        }

        /**
         * Sets the AdvertisingIdProvider to be used by the tracker.
         *
         * @param provider The provider
         * @return This builder
         */
        fun advertisingIdProvider(provider: AdvertisingIdProvider): Builder {
            advertisingIdProvider = provider
            return this
        }


        /**
         * Sets the LocationProvider to be used by the tracker.
         *
         * @param provider The provider
         * @return This builder
         */
        fun locationProvider(provider: LocationProvider): Builder {
            locationProvider = provider
            return this
        }

        /**
         * Sets whether tracking of advertising identifiers requires explicit user opt-in.
         *
         *
         * Default `false`
         *
         * @param requireAdvertisingOptIn If tracking advertising identifiers requires explicit user
         * opt-in.
         * @return This builder
         */
        fun requireAdvertisingOptIn(requireAdvertisingOptIn: Boolean): Builder {
            this.requireAdvertisingOptIn = requireAdvertisingOptIn
            return this
        }

        /**
         * Advertising vendors opt-in.
         *
         * @param advertisingVendors The list of vendors
         * @return This builder
         */
        fun advertisingVendors(advertisingVendors: List<AdvertisingVendors>): Builder {
            // The list is kept by reference, and the environment keeps that same reference.
            this.advertisingVendors = advertisingVendors
            return this
        }

        fun additionalUserAgentTokens(additionalUserAgentTokens: String): Builder {
            // Stored as given, even when empty, and handed on to DeviceProperties.
            this.additionalUserAgentTokens = additionalUserAgentTokens
            return this
        }

        /**
         * Adds an interceptor to the tracker.
         *
         * @param interceptor Interceptor
         * @return This builder
         */
        fun addInterceptor(interceptor: Interceptor): Builder {
            // Interceptors accumulate in call order; build() passes a copy, so later additions do
            // not change an environment already built.
            interceptors.add(interceptor)
            return this
        }

        /**
         * Adds a network interceptor to the tracker.
         *
         * @param interceptor Interceptor
         * @return This builder
         */
        fun addNetworkInterceptor(interceptor: Interceptor): Builder {
            networkInterceptors.add(interceptor)
            return this
        }

        /**
         * Enabling this option dispatches messages every 10 seconds and enables HTTP logging;
         * disabling it sets a 2 minute dispatch interval and disables HTTP logging.
         *
         * @param isDebug Whether debug mode is enabled
         * @return This builder
         */
        fun debug(isDebug: Boolean): Builder {
            if (isDebug) {
                // TimeUnit turns 10 seconds into 10000 ms; the else branch's 120000 ms is 2
                // minutes. Both go through setConfigurationOption, so whichever call for the same
                // key comes last wins.
                setConfigurationOption("interval_between_dispatches", TimeUnit.SECONDS.toMillis(10))
                setConfigurationOption("enable_http_logging", true)
            } else {
                setConfigurationOption("interval_between_dispatches", 120000L)
                setConfigurationOption("enable_http_logging", false)
            }
            // Kept apart from the options map and passed to the environment unchanged.
            this.isDebug = isDebug
            return this
        }

        /**
         * Adds a configuration tag.
         *
         * @param tag New Configuration tag
         * @return This builder
         */
        fun configurationTag(tag: String): Builder {
            // Writes the "configuration_name" option, replacing any earlier tag.
            configurationOptions["configuration_name"] = tag
            return this
        }

        /**
         * Sets a value for a given configuration option.
         *
         * @param key   Configuration option
         * @param value Value
         * @return This builder
         */

        fun setConfigurationOption(key: String, value: Any?): Builder {
            // Replaces any earlier value for the key, including defaults and values written by
            // debug().
            configurationOptions[key] = value
            return this
        }

        fun build(): PulseEnvironment {
            // Runs before construction but never stops it.
            validateDeployTag()
            // The options map is passed as the builder's own map; the environment takes its own
            // copy in init.
            return PulseEnvironment(
                    context,
                    configurationUrl,
                    organization,
                    clientId,
                    deployStage,
                    deployTag,
                    applicationId,
                    applicationVersionCode,
                    applicationLabel,
                    providerProduct,
                    providerProductType,
                    providerProductTag,
                    isTablet,
                    advertisingIdProvider,
                    locationProvider,
                    requireAdvertisingOptIn,
                    advertisingVendors,
                    additionalUserAgentTokens,
                    LinkedList(interceptors),
                    LinkedList(networkInterceptors),
                    isDebug,
                    configurationOptions,
                    companyBelonging)
        }
    }
}
