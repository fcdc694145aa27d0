package io.zaltabex.logger

import co.touchlab.kermit.Logger

/** The library's shared logger. */
val DBLogger: Logger = Logger.withTag("DBLogger")
