/*
 * Builds a Koin module that wires up consent-management components. Resolving
 * ConsentManagementModule passes an optional Cmp parameter to MainCmpKoinModule.getCmpModule.
 * Alongside it go lazy handles to the Prenly and no-CMP factories and the provider bound as
 * FlavorCmpModuleProvider. Each lazy handle resolves its factory only if getCmpModule reads it.
 * All other definitions are singletons, and the Sourcepoint factory is built when the container
 * starts.
 */
package org.koin.ksp.generated

import android.app.Application
import org.koin.core.module.Module
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import org.koin.dsl.bind
import org.koin.dsl.module
import se.synenia.media.reader.consentmanagement.ConsentManagementModule
import se.synenia.media.reader.consentmanagement.FlavorCmpModuleProvider
import se.synenia.media.reader.consentmanagement.NoCmpModuleFactory
import se.synenia.media.reader.consentmanagement.PrenlyCmpModuleFactory
import se.synenia.media.reader.consentmanagement.SourcepointCmpModuleFactory
import se.synenia.media.reader.consentmanagement.SourcepointCmpModuleProvider
import se.synenia.media.reader.consentmanagement.action.CustomActionHandler
import se.synenia.media.reader.consentmanagement.action.DefaultActionHandler
import se.synenia.media.reader.consentmanagement.action.ObleraActionHandler
import se.synenia.media.reader.consentmanagement.di.module.MainCmpKoinModule
import se.synenia.prenly.domain.account.service.UserDataProvider
import se.synenia.prenly.domain.consentmanagement.Cmp
import unnamed.AppVariantConfig

public val se_synenia_media_reader_consentmanagement_di_module_MainCmpKoinModule: Module = module {
  // A single MainCmpKoinModule instance is captured here and shared by every resolution of the
  // ConsentManagementModule definition.
  val moduleInstance = MainCmpKoinModule()
  val ConsentManagementLambda: Scope.(ParametersHolder) -> ConsentManagementModule = { params: ParametersHolder ->
      moduleInstance.getCmpModule(params.getOrNull<Cmp>(), lazy { get<PrenlyCmpModuleFactory>() }, lazy { get<NoCmpModuleFactory>() }, get<FlavorCmpModuleProvider>())
    }
  // Registered as a factory, so each get call runs getCmpModule again and returns a fresh result.
  factory(qualifier = null, definition = ConsentManagementLambda).bind(ConsentManagementModule::class)
  val NoCmpModuleFactoryLambda: Scope.(ParametersHolder) -> NoCmpModuleFactory = { _: ParametersHolder ->
      NoCmpModuleFactory()
    }
  single(qualifier = null, definition = NoCmpModuleFactoryLambda).bind(NoCmpModuleFactory::class)
  val PrenlyCmpModuleFactoryLambda: Scope.(ParametersHolder) -> PrenlyCmpModuleFactory = { _: ParametersHolder ->
      PrenlyCmpModuleFactory(get<Application>())
    }
  single(qualifier = null, definition = PrenlyCmpModuleFactoryLambda).bind(PrenlyCmpModuleFactory::class)
  val SourcepointCmpModuleFactoryLambda: Scope.(ParametersHolder) -> SourcepointCmpModuleFactory = { _: ParametersHolder ->
      SourcepointCmpModuleFactory(get<Application>(), get<AppVariantConfig>())
    }
  // Always created eagerly, regardless of the module's createdAtStart flag
  single(qualifier = null, createdAtStart = true, definition = SourcepointCmpModuleFactoryLambda).bind(SourcepointCmpModuleFactory::class)
  // The lazy wrapper defers the lookup of SourcepointCmpModuleFactory until the provider first
  // reads it.
  val SourcepointCmpModuleProviderLambda: Scope.(ParametersHolder) -> SourcepointCmpModuleProvider = { _: ParametersHolder ->    SourcepointCmpModuleProvider(lazy { get<SourcepointCmpModuleFactory>() })
    }
  // This binding is what the get of FlavorCmpModuleProvider in the ConsentManagementModule
  // definition resolves to.
  single(qualifier = null, definition = SourcepointCmpModuleProviderLambda).bind(FlavorCmpModuleProvider::class)
  val DefaultActionHandlerLambda: Scope.(ParametersHolder) -> DefaultActionHandler = { _: ParametersHolder ->
      DefaultActionHandler()
    }
  // Both action handlers bind CustomActionHandler with no qualifier, and each stays resolvable by
  // its own concrete type.
  single(qualifier = null, definition = DefaultActionHandlerLambda).bind(CustomActionHandler::class)
  val ObleraActionHandlerLambda: Scope.(ParametersHolder) -> ObleraActionHandler = { _: ParametersHolder ->
      ObleraActionHandler(get<Application>(), get<UserDataProvider>(), get<AppVariantConfig>())
    }
  single(qualifier = null, definition = ObleraActionHandlerLambda).bind(CustomActionHandler::class)
}

/**
 * Returns the same Module object on every access, so repeated loads refer to identical
 * definitions.
 */
public val MainCmpKoinModule.module: Module
  get() = se_synenia_media_reader_consentmanagement_di_module_MainCmpKoinModule
