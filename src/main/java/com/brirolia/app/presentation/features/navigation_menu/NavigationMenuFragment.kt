/*
 * Menu screen that sets localized labels, opens a feature screen for each entry and offers a
 * language picker. The presenter is created in onCreate and asked for languages in onViewCreated,
 * and it answers through getLanguagesSuccess or getLanguagesError. onDestroyView clears the
 * presenter's subscriptions first, so late answers are dropped and do not reach code that calls
 * requireView() on a destroyed view. Picking a language stores a composed locale code through
 * LocaleManager, logs it and shows a dialog whose texts are keyed by that code.
 */
package com.brirolia.app.presentation.features.navigation_menu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentManager
import com.milerix.manager.text.APTextManager
import com.brirolia.app.MainApplication
import com.brirolia.app.R
import com.brirolia.app.data.model.Language
import com.brirolia.app.presentation.base.BaseFragment
import com.brirolia.app.presentation.features.about.AboutFragment
import com.brirolia.app.presentation.features.characters.CharactersFragment
import com.brirolia.app.presentation.features.chronology.ChronologyFragment
import com.brirolia.app.presentation.features.favorites.FavoritesFragment
import com.brirolia.app.presentation.features.home.HomeActivity
import com.brirolia.app.presentation.features.home.map.MapFragment
import com.brirolia.app.presentation.features.html_views.HtmlViewFragment
import com.brirolia.app.presentation.features.partners.PartnersFragment
import com.brirolia.app.presentation.utils.LocaleManager
import com.brirolia.app.presentation.utils.TagsUtils

class NavigationMenuFragment: BaseFragment(), NavigationMenuView {

    /**
     * Set in onCreate, which runs before onViewCreated and onDestroyView use it.
     */
    private lateinit var presenter: NavigationMenuPresenter

    /*-------------------------*/
    /** ****** Factory ******* */
    /*-------------------------*/

    companion object {
        @JvmStatic
        fun newInstance(): NavigationMenuFragment {
            return NavigationMenuFragment()
        }
    }

    /*-------------------------*/
    /** ***** Lifecycle ****** */
    /*-------------------------*/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = NavigationMenuPresenter(this, MainApplication.languagesRepository)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_navigation_menu, container, false)
    }

    override fun onDestroyView() {
        // Runs before super so that no language callback arrives once the view is gone, because
        // initLanguagePicker would then throw from requireView().
        presenter.unsubscribe()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TagsUtils.registerViewNavigation()

        // Both methods look views up through requireView(), which is valid only from this callback
        // until the view is destroyed.
        initTexts()
        initClicks()

        // Called with the default null locale; the result arrives later on the main thread through
        // the callbacks below.
        presenter.getLanguages()
    }

    /*------------------------*/
    /** ****** Inits ******* */
    /*------------------------*/

    private fun initLanguagePicker(languages : List<Language>) {
        // If the fragment is detached there is no context, and the picker is quietly left unbuilt.
        val context = context ?: return
        // The display list keeps the same order as languages, so a spinner position maps directly
        // back to a Language below.
        val list = languages.map {
            it.language.capitalize()
        }

        val arrayAdapter = ArrayAdapter(context, R.layout.language_picker_selected_item, list)
        arrayAdapter.setDropDownViewResource(R.layout.language_picker_dropdown_item)

        requireView().findViewById<Spinner>(R.id.language_picker).adapter = arrayAdapter

        // Preselects the first language whose code appears in the current locale string; for
        // example, the code "FR" matches the locale "fr_FR". If nothing matches, indexOfFirst
        // yields -1.
        requireView().findViewById<Spinner>(R.id.language_picker).setSelection(languages.indexOfFirst {
            LocaleManager.getLocale().contains(it.code)
        })

        requireView().findViewById<Spinner>(R.id.language_picker).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Skips the selection event fired when the spinner is first set up
            private var first = true
            override fun onItemSelected(parent: AdapterView<*>?,
                                        view: View?, position: Int, id: Long) {
                if (first) {
                    first = false
                    return
                }

                // Builds the locale code from the language code; for example, "FR" becomes
                // "fr_FR", while a lowercase code "fr" would give "fr_fr".
                val code = languages.get(position).code.let {
                    "${it.toLowerCase()}_${it}"
                }

                LocaleManager.setNewLang(code)

                TagsUtils.registerEventLanguage(code)

                // The title and message keys carry the new code, for example
                // change_language_title_fr_FR. The OK button has an empty handler, so it only
                // closes the dialog, and the labels set in initTexts are not refreshed here.
                AlertDialog.Builder(context)
                        .setTitle(APTextManager.getString("change_language_title_$code"))
                        .setMessage(APTextManager.getString("change_language_text_$code"))
                        .setPositiveButton(APTextManager.getString("ok")) { di, i ->
                        }
                        .show()
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    private fun initClicks() {
        requireView().findViewById<ImageView>(R.id.button_close).setOnClickListener {
            // Pops only the most recent back-stack entry.
            activity?.supportFragmentManager?.popBackStack()
        }

        // Each menu entry below routes through openFragment, which clears the back stack before
        // showing the chosen screen.
        requireView().findViewById<TextView>(R.id.discover_title).setOnClickListener {
            openFragment(MapFragment.newInstance())
        }

        requireView().findViewById<TextView>(R.id.characters_title).setOnClickListener {
            openFragment(CharactersFragment.newInstance())
        }

        requireView().findViewById<TextView>(R.id.chronology_title).setOnClickListener {
            openFragment(ChronologyFragment.newInstance())
        }

        requireView().findViewById<TextView>(R.id.news_title).setOnClickListener {
            // News and bibliography share HtmlViewFragment, which is told the content type and
            // that its left toolbar button leads back to this menu.
            openFragment(HtmlViewFragment.newInstance(HtmlViewFragment.Type.NEWS, HtmlViewFragment.ToolbarLeftButton.NAV_MENU))
        }

        requireView().findViewById<TextView>(R.id.favorites).setOnClickListener {
            openFragment(FavoritesFragment.newInstance())
        }

        requireView().findViewById<TextView>(R.id.partners).setOnClickListener {
            openFragment(PartnersFragment.newInstance())
        }

        requireView().findViewById<TextView>(R.id.about).setOnClickListener {
            openFragment(AboutFragment.newInstance())
        }

        requireView().findViewById<TextView>(R.id.bibliography).setOnClickListener {
            openFragment(HtmlViewFragment.newInstance(HtmlViewFragment.Type.BIBLIOGRAPHY, HtmlViewFragment.ToolbarLeftButton.NAV_MENU))
        }
    }

    private fun openFragment(fragment: BaseFragment) {
        // With no host activity there is no fragment manager, so the tap does nothing.
        val fm = activity?.supportFragmentManager ?: return

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so the chosen
        // screen becomes the bottom of the stack; the pop is queued, not run at once.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

        // A fragment that has not yet been added is not visible, so the transaction runs for a
        // freshly built fragment.
        if (!fragment.isVisible) {
            val ft = fm
                    .beginTransaction()
                    .setCustomAnimations(0, R.anim.slide_out_left, 0, R.anim.slide_out_left)

            // Replaces whatever is in coordinator_layout. The transaction is not added to the back
            // stack, so Back does not return to the previous content.
            ft.replace(R.id.coordinator_layout, fragment)
            ft.commit()
        }
    }

    private fun initTexts() {
        // Every label comes from APTextManager by key, not from Android string resources.
        requireView().findViewById<TextView>(R.id.discover_title).text = APTextManager.getString("menu_discover_title")
        requireView().findViewById<TextView>(R.id.discover_subtitle).text = APTextManager.getString("menu_discover_subtitle")
        requireView().findViewById<TextView>(R.id.characters_title).text = APTextManager.getString("menu_characters_title")
        requireView().findViewById<TextView>(R.id.characters_subtitle).text = APTextManager.getString("menu_characters_subtitle")
        requireView().findViewById<TextView>(R.id.chronology_title).text = APTextManager.getString("menu_chronology_title")
        requireView().findViewById<TextView>(R.id.chronology_subtitle).text = APTextManager.getString("menu_chronology_subtitle")
        requireView().findViewById<TextView>(R.id.news_title).text = APTextManager.getString("menu_news_title")
        requireView().findViewById<TextView>(R.id.news_subtitle).text = APTextManager.getString("menu_news_subtitle")
        requireView().findViewById<TextView>(R.id.favorites).text = APTextManager.getString("menu_favorites_title")
        requireView().findViewById<TextView>(R.id.bibliography).text = APTextManager.getString("menu_bibliography_title")
        requireView().findViewById<TextView>(R.id.partners).text = APTextManager.getString("menu_partners_title")
        requireView().findViewById<TextView>(R.id.about).text = APTextManager.getString("menu_about_title")
    }

    /*------------------------*/
    /** ***** Callbacks ****** */
    /*------------------------*/

    override fun getLanguagesSuccess(languages: List<Language>) {
        // May run more than once if the repository emits several lists; each call rebuilds the
        // adapter and resets the selection listener.
        initLanguagePicker(languages)
    }

    override fun getLanguagesError(throwable: Throwable) {
        // Errors without a message are ignored, and the snackbar appears only when the host is a
        // HomeActivity.
        throwable.message?.let {
            (activity as? HomeActivity)?.showSnackbar(it)
        }
    }
}
