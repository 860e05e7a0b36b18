package com.brirolia.app.presentation.features.html_views

import com.brirolia.app.data.repository.HtmlViewRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HtmlViewPresenter(
    private val view: HtmlViewView,
    private val repository: HtmlViewRepository
) {

    /**
     * A null locale is passed to the repository unchanged. The request runs on the io scheduler,
     * and the HTML or the error is delivered to the view on the main thread.
     */
    fun getHtmlView(
        type: HtmlViewFragment.Type,
        locale: String? = null
    ) {
        // The type's ws name is the page key, so NEWS is sent with its empty name.
        repository.getHtmlView(type.getWsName(), locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<String>() {
                override fun onCompleted() {
                    // Nothing to do here
                }

                override fun onError(e: Throwable) {
                    view.getHtmlViewError(e)
                }

                override fun onNext(htmlView: String) {
                    view.getHtmlViewSuccess(htmlView)
                }
            })
    }

}
