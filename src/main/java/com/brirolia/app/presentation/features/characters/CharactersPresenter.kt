package com.brirolia.app.presentation.features.characters

import com.brirolia.app.data.model.Character.Section
import com.brirolia.app.data.repository.CharacterRepository
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class CharactersPresenter(private val view: CharactersView, private val repository: CharacterRepository) {

    fun getCharacters(locale: String? = null) {
        repository.getCharacters(locale = locale)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object: Subscriber<List<Section>>() {
                // Each emitted list replaces the displayed characters, not appends to them.
                override fun onNext(sections: List<Section>) {
                    view.getCharactersSuccess(sections)
                }

                override fun onCompleted() {}

                override fun onError(e: Throwable) {
                    view.getCharactersError(e)
                }
            })
    }

}
