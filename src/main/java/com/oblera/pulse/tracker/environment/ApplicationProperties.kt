/*
 * Resolves three application values once, at construction; a value passed in is always preferred
 * over one read from the Context.
 */
package com.oblera.pulse.tracker.environment

import android.content.Context
import android.content.pm.PackageManager

/**
 * The app's id, version code and label; each unset one is read from the package.
 */
class ApplicationProperties(context: Context, organization: String, applicationId: String?,
                            applicationVersionCode: Int?, applicationLabel: String?) {
    /**
     * The package name is the fallback id, so ProviderProperties' product also becomes the package
     * name when neither value is given.
     */
    val id: String = applicationId ?: context.packageName

    val versionCode: Int = applicationVersionCode ?: try {
        // longVersionCode is narrowed with toInt(), which keeps only its low 32 bits; a package
        // that cannot be found gives 0.
        context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode.toInt()
    } catch (e: PackageManager.NameNotFoundException) {
        0
    }

    /**
     * The package manager is asked for the label only when none was passed in.
     */
    val label: String = applicationLabel
            ?: context.applicationInfo.loadLabel(context.packageManager).toString()
}
