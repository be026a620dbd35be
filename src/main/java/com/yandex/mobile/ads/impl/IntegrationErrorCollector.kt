package com.yandex.mobile.ads.impl

import android.content.Context

/**
 * Collects the outcome of the integration checks.
 *
 * Passes the context to the checker, which collects errors and prepares the result.
 */
internal class IntegrationErrorCollector(
    private val context: Context,
    private val integrationChecker: IntegrationChecker,
) {

    /**
     * Prepares the integration errors report based on the errors reported by the checker.
     *
     * @return Report of integration errors.
     */
    fun collectErrors(): IntegrationReport =
        when (val result: IntegrationChecker.CheckResult = integrationChecker.check(context)) {
            // A passed check yields a valid report with no errors; a failed check keeps only each
            // error's message, in the order the checker returned them.
            IntegrationChecker.CheckResult.Passed -> IntegrationReport(true, emptyList())
            is IntegrationChecker.CheckResult.Failed -> IntegrationReport(
                isValid = false,
                updatedErrors = result.errors.map { it.message }
            )
        }
}
