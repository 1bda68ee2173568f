/*
 * Three mutually exclusive view states: empty, loading or error.
 */
package co.telravik.sessions.addsession

sealed class ViewState {
    object Empty : ViewState()
    object Loading : ViewState()
    object Error : ViewState()
}
