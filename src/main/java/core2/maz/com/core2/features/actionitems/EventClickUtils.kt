/*
 * Routes an action result, such as a save, a row tap, an audio tap or a deep link, to whichever
 * fragments in a list are currently visible. handleClickEvents reads position, identifier and a
 * deep-link URL from the extras bundle and a skip flag from the intent. Then, for each visible
 * fragment, it picks a private handler by the event string. Each handler switches on the numeric
 * fragment type, casts the fragment to the matching class and calls its method. Every handler maps
 * codes to classes the same way, for example 1 to RecyclerFragment and 5 to PodCastFragment. Any
 * event string or type code that a handler does not list does nothing.
 */
package core2.maz.com.core2.features.actionitems

import android.content.Intent
import android.os.Bundle

import androidx.fragment.app.Fragment

import core2.maz.com.core2.ui.themes.carousel.CarouselFragment
import core2.maz.com.core2.ui.themes.carousel.CarouselItemFragment
import core2.maz.com.core2.ui.themes.detail.DetailViewFragment
import core2.maz.com.core2.ui.themes.detail.DetailViewItemFreagment
import core2.maz.com.core2.ui.themes.grid.GridFragment
import core2.maz.com.core2.ui.themes.modular.ModularFragment
import core2.maz.com.core2.ui.themes.podcast.PodCastDetailFragment
import core2.maz.com.core2.ui.themes.podcast.PodCastFragment
import core2.maz.com.core2.ui.themes.recycler.RecyclerFragment
import core2.maz.com.core2.ui.themes.utilities.ThemeUtils

// Fragment type codes below are the values returned by ThemeUtils.getFragmentType.
object EventClickUtils {

    /**
     * Every non-null fragment whose userVisibleHint is set receives the event, so if several are
     * visible, each one handles it once.
     */
    fun handleClickEvents(
        data: Intent,
        extras: Bundle,
        listFragment: List<Fragment?>,
        eventType: String,
    ) {
        // Bundle.getInt returns 0 when "position" is missing, and the two getString calls return
        // null, so handlers receive a zero position and a null identifier or URL in those cases.
        val position = extras.getInt("position")
        val identifier = extras.getString("identifier")
        val deepLinkUrl = extras.getString("deep_link_content_url")
        // Read from the intent rather than the bundle, and false when absent; only the save event
        // uses it.
        val isSkipPressed: Boolean = data.getBooleanExtra("is_skipped_pressed", false)

        for (frag in listFragment) {
            if (frag != null) {
                // Hidden fragments are skipped entirely, and their type is never computed.
                if (frag.userVisibleHint) {
                    val fragmentType = ThemeUtils.getFragmentType(frag)
                    // Matching is on exact strings, so an unlisted eventType passes over every
                    // fragment without effect. For example, "row_click" on a visible fragment of
                    // type 2 ends in ModularFragment.onClickMenuItem(position, identifier).
                    when (eventType) {
                        "shave_click" -> {
                            handleSaveClickedEvent(
                                position,
                                identifier,
                                isSkipPressed,
                                frag,
                                fragmentType
                            )
                        }
                        "row_click" -> {
                            handleRowClickedEvent(position, identifier, frag, fragmentType)
                        }
                        "audio_click" -> {
                            handleAudioClickEventType(position, identifier, frag, fragmentType)
                        }
                        "deep_link_other_event_type" -> {
                            handleDeepLinkOtherType(position, identifier, frag, fragmentType)
                        }
                        "deep_link_event_type" -> {
                            handleDeepLinkEventType(deepLinkUrl, frag, fragmentType)
                        }
                        "articleNotExistEvent" -> {
                            handleArticleNotExistType(
                                identifier,
                                deepLinkUrl,
                                frag,
                                fragmentType
                            )
                        }
                        "deep_link_event_for_hpub_type" -> {
                            handleDeepLinkHpubType(deepLinkUrl, frag, fragmentType)
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the PodCastFragment (5) and PodCastDetailFragment (6) types take audio taps.
     */
    private fun handleAudioClickEventType(
        position: Int,
        identifier: String?,
        frag: Fragment?,
        fragmentType: Int,
    ) {
        // Each as-cast assumes getFragmentType returned the code for that class; a fragment of
        // another class would throw ClassCastException.
        when (fragmentType) {
            5 -> {
                (frag as PodCastFragment).onAudioClickMenuItem(position, identifier)
            }
            6 -> {
                (frag as PodCastDetailFragment).onAudioClickMenuItem(position, identifier)
            }
        }
    }

    /**
     * Passes the deep-link URL, then the identifier, to types 1, 2, 3, 4, 5 and 7 when an article
     * is reported missing.
     */
    private fun handleArticleNotExistType(
        identifier: String?,
        deepUrl: String?,
        frag: Fragment?,
        fragmentType: Int,
    ) {
        when (fragmentType) {
            1 -> {
                (frag as RecyclerFragment).articleDoesNotExistOpenContentUrl(deepUrl, identifier)
            }
            2 -> {
                (frag as ModularFragment).articleDoesNotExistOpenContentUrl(deepUrl, identifier)
            }
            3 -> {
                (frag as DetailViewItemFreagment).articleDoesNotExistOpenContentUrl(
                    deepUrl,
                    identifier
                )
            }
            4 -> {
                (frag as CarouselItemFragment).articleDoesNotExistOpenContentUrl(
                    deepUrl,
                    identifier
                )
            }
            5 -> {
                (frag as PodCastFragment).articleDoesNotExistOpenContentUrl(deepUrl, identifier)
            }
            7 -> {
                (frag as GridFragment).articleDoesNotExistOpenContentUrl(deepUrl, identifier)
            }
        }
    }

    /**
     * Types 1, 3, 4 and 5 take this event; identifier is passed before position, the reverse of
     * the other position-based handlers.
     */
    private fun handleDeepLinkOtherType(
        position: Int,
        identifier: String?,
        frag: Fragment?,
        fragmentType: Int,
    ) {
        when (fragmentType) {
            1 -> {
                (frag as RecyclerFragment).onDeepLinkTypeForOther(identifier, position)
            }
            3 -> {
                (frag as DetailViewItemFreagment).onDeepLinkTypeForOther(identifier, position)
            }
            4 -> {
                (frag as CarouselItemFragment).onDeepLinkTypeForOther(identifier, position)
            }
            5 -> {
                (frag as PodCastFragment).onDeepLinkTypeForOther(identifier, position)
            }
        }
    }

    /**
     * Types 1, 4 and 5 receive the URL through onDeepLinkForHPub.
     */
    private fun handleDeepLinkHpubType(deepUrl: String?, frag: Fragment?, fragmentType: Int) {
        when (fragmentType) {
            1 -> {
                (frag as RecyclerFragment).onDeepLinkForHPub(deepUrl)
            }
            4 -> {
                (frag as CarouselItemFragment).onDeepLinkForHPub(deepUrl)
            }
            5 -> {
                (frag as PodCastFragment).onDeepLinkForHPub(deepUrl)
            }
        }
    }

    /**
     * Also ends in onDeepLinkForHPub, but only for types 3 and 4, so fragments of types 1 and 5
     * ignore "deep_link_event_type" even though they handle the hpub event.
     */
    private fun handleDeepLinkEventType(deepUrl: String?, frag: Fragment?, fragmentType: Int) {
        when (fragmentType) {
            3 -> {
                (frag as DetailViewItemFreagment).onDeepLinkForHPub(deepUrl)
            }
            4 -> {
                (frag as CarouselItemFragment).onDeepLinkForHPub(deepUrl)
            }
        }
    }

    /**
     * The handler with the most cases: types 1, 3, 4, 5, 6, 8 and 9 each get the position, the
     * identifier and the skip flag. Types 8 and 9 appear in no other handler.
     */
    private fun handleSaveClickedEvent(
        position: Int,
        identifier: String?,
        isSkipPressed: Boolean,
        frag: Fragment?,
        fragmentType: Int,
    ) {
        when (fragmentType) {
            1 -> {
                (frag as RecyclerFragment).onSaveMenuItemClick(
                    position, identifier,
                    isSkipPressed
                )
            }
            3 -> {
                (frag as DetailViewItemFreagment).onSaveMenuItemClick(
                    position, identifier,
                    isSkipPressed
                )
            }
            4 -> {
                (frag as CarouselItemFragment).onSaveMenuItemClick(
                    position, identifier,
                    isSkipPressed
                )
            }
            5 -> {
                (frag as PodCastFragment).onSaveMenuItemClick(
                    position, identifier,
                    isSkipPressed
                )
            }
            6 -> {
                (frag as PodCastDetailFragment).onSaveMenuItemClick(
                    position, identifier,
                    isSkipPressed
                )
            }
            8 -> {
                (frag as DetailViewFragment).onSaveMenuItemClick(
                    position, identifier,
                    isSkipPressed
                )
            }
            9 -> {
                (frag as CarouselFragment).onSaveMenuItemClick(
                    position, identifier,
                    isSkipPressed
                )
            }

        }
    }

    /**
     * Row taps reach types 1, 2, 3, 4, 5 and 7; the cases are listed out of numeric order, but
     * each code still maps to the same class as in the other handlers.
     */
    private fun handleRowClickedEvent(
        position: Int,
        identifier: String?,
        frag: Fragment?,
        fragmentType: Int,
    ) {
        when (fragmentType) {
            1 -> {
                (frag as RecyclerFragment).onClickMenuItem(position, identifier)
            }
            3 -> {
                (frag as DetailViewItemFreagment).onClickMenuItem(position, identifier)
            }
            4 -> {
                (frag as CarouselItemFragment).onClickMenuItem(position, identifier)
            }
            5 -> {
                (frag as PodCastFragment).onClickMenuItem(position, identifier)
            }
            2 -> {
                (frag as ModularFragment).onClickMenuItem(position, identifier)
            }
            7 -> {
                (frag as GridFragment).onClickMenuItem(position, identifier)
            }
        }
    }
}
