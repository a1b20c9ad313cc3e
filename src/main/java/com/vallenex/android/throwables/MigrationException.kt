package com.vallenex.android.throwables

import com.vallenex.android.backoffice.MigrationData

/**
 * The customer has moved to another backoffice: the login refuses, and [migrationData] says where
 * the migration login goes (see ItvFusionApp.migrationRelease).
 */
class MigrationException(val migrationData: MigrationData, cause: Throwable? = null) :
    Exception("Customer migrated to " + migrationData.skdConfigUrl, cause)
