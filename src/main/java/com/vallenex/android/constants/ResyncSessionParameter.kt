/*
 * Sealed choice of how a session resync runs; only the migrated case carries migration data.
 */
package com.vallenex.android.constants

import com.vallenex.android.backoffice.MigrationData

sealed class ResyncSessionParameter {
    object Immediate : ResyncSessionParameter()
    object Delayed : ResyncSessionParameter()
    class CustomerMigrated(val migrationData: MigrationData) : ResyncSessionParameter()
}
