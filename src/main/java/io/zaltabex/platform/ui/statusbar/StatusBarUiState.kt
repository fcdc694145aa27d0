package io.zaltabex.platform.ui.statusbar

/**
 * Closed set of status bar states; each non-Normal state carries an optional message, which may be
 * null.
 */
sealed interface StatusBarUiState {
    data object Normal : StatusBarUiState
    data class Loading(val message: String?) : StatusBarUiState
    data class Success(val message: String?) : StatusBarUiState
    data class JsBrowserRunSuccess(val message: String?) : StatusBarUiState
    data class Failure(val message: String?) : StatusBarUiState
}
