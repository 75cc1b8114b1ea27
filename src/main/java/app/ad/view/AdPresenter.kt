package app.ad.view

/**
 * The ad screen that carries out the script's actions; ScopedAdPresenter holds it weakly. The view
 * model also hands it offer urls and the closable state.
 */
interface AdPresenter : AdPresenterActions {
    suspend fun processOfferUrl(url: String)

    suspend fun updateClosable(closable: Boolean)
}
