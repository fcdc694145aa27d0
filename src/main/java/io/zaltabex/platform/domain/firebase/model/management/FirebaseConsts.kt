package io.zaltabex.platform.domain.firebase.model.management

/**
 * OAuth scopes requested for Firebase management and Identity Toolkit calls; a missing scope
 * leaves those calls unauthorized.
 */
public const val FIREBASE_SCOPE: String = "https://www.googleapis.com/auth/firebase"
public const val IDENTITY_TOOLKIT_SCOPE: String = "https://www.googleapis.com/auth/identitytoolkit"

public const val FIREBASE_CONSOLE_URL: String = "https://console.firebase.google.com/"
