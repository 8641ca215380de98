/*
 * Shows one of several server-backed lists in a single RecyclerView, chosen by the host activity's
 * pageId extra and by the sectionId and pageItemId arguments. onCreate reads those ids, and
 * initializeData builds the matching adapter over a field list and starts a Fuel POST.
 * onViewCreated then attaches the adapter and layout manager, sets the header and wires the
 * listeners. Each loader callback appends parsed rows, notifies the new indices through
 * notifyAdapter, swaps the list and no-data views, hides the activity's progress bar and clears
 * flagLoading. Scrolling to the end pages news and notifications with lastId and countItems, while
 * swipe-to-refresh and onResume rebuild the list through refreshItems.
 */
package com.renronor.mol.fragments.content

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.android.core.Json
import com.github.kittinunf.fuel.android.extension.responseJson
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.result.Result
import com.renronor.mol.MyApplication
import com.renronor.mol.R
import com.renronor.mol.activities.NotificationInsideActivity
import com.renronor.mol.adapters.AccordionRecyclerAdapter
import com.renronor.mol.adapters.ListRecyclerAdapter
import com.renronor.mol.adapters.MagazinesGridRecyclerAdapter
import com.renronor.mol.adapters.NotificationRecycler
import com.renronor.mol.adapters.OfficesRecyclerAdapter
import com.renronor.mol.adapters.PdfRecyclerAdapter
import com.renronor.mol.adapters.RequestsAdapter
import com.renronor.mol.classes.Actions
import com.renronor.mol.classes.GlobalFunctions
import com.renronor.mol.classes.hideView
import com.renronor.mol.classes.showView
import com.renronor.mol.classes.wtf
import com.renronor.mol.models.ApiItem
import com.renronor.mol.models.NotificationItem
import com.renronor.mol.models.OfficeItem
import com.renronor.mol.models.UserRequest

/**
 * Keeps all list state in fields and looks views up again through requireView on each use. Because
 * onCreate sets retainInstance, the fields and adapters outlive a view rebuild.
 */
class ContentsListFragment : Fragment() {
    /**
     * Set once in onCreate from the host activity's intent extra "pageId", or 0 when that extra is
     * absent. Every when-block below switches on it first.
     */
    private var pageId: Int = 0
    /**
     * Read from the "pageItemId" argument only on MORE and LEGAL_TEXTS pages, and stays 0
     * elsewhere. On MORE it chooses between the legal-text, notification and default lists. When
     * legal texts load, it is sent as CategoryId.
     */
    private var pageItemId: Int = 0
    /**
     * Taken from the "sectionId" argument. When arguments are missing, arguments!! throws in
     * onCreate and the catch leaves 0.
     */
    private var sectionId: Int = 0
    /**
     * Taken from the "putMeta" argument, or false when there are no arguments.
     */
    private var putMeta: Boolean = false
    /**
     * Click latch. onItemClicked clears it before acting, so a quick double tap opens only one
     * screen. onResume sets it again, and a failed legal-text PDF open resets it at once.
     */
    private var canClick = true
    /**
     * Built in onCreate. initialize adds it to rvList on every page except the LEB_MAGAZINE
     * section, FAQ, LICENSED_OFFICES and All_REQUESTS.
     */
    private lateinit var dividerItemDecoration: DividerItemDecoration

    /**
     * Created again by initialize for each new view. It is the layout manager on every page except
     * the LEB_MAGAZINE section, and the scroll listener queries it for the end-of-list test.
     */
    private lateinit var llm: LinearLayoutManager
    /**
     * Two-column grid, attached by setAdapter only for the LEB_MAGAZINE section.
     */
    private lateinit var glm: GridLayoutManager
    /**
     * These three hold the last readings taken by the scroll listener. Only totalItemCount feeds
     * the end-of-list test.
     */
    private var visibleItemCount: Int = -1
    private var pastVisibleItems: Int = -1
    private var totalItemCount: Int = -1
    /**
     * True while a scroll-triggered page load is pending. The scroll listener sets it before
     * calling addItems and ignores the end of the list while it is set. Each loader callback
     * clears it on success or failure, except getRequestsForUser, which addItems never calls.
     */
    private var flagLoading: Boolean = false
    /**
     * Filter sent as off_Number by getOffices. It starts empty, the search button copies it from
     * etOfficeNumber, and the clear button empties it again.
     */
    private var officeNumber: String = ""
    /**
     * Filter sent as off_Name by getOffices, set and cleared by the same two buttons as
     * officeNumber.
     */
    private var officeName: String = ""
    /**
     * Paging cursor, sent as LastNewsID or LastNotificationID. After each news or notification
     * response it becomes the id of the last row in allApiItems. refreshItems sets it back to 0,
     * so the next request starts from the first page again.
     */
    var lastId = 0
    /**
     * initialize sets it to true, and it turns false once a notification response parses. onResume
     * reloads notifications only while it is false, so a resume before any notification response
     * has arrived does not start a second load.
     */
    private var firstTime = true
    /**
     * Page size, sent as count by getNews, getArchivedNews and getNotification.
     */
    var countItems = 100
    // Adapters
    private lateinit var listRecyclerAdapter: ListRecyclerAdapter
    /**
     * Adapters are assigned in initializeData, in the branch for their page. setAdapter,
     * notifyAdapter and refreshItems must pick the same adapter for the same pageId and sectionId,
     * because reading a lateinit adapter that was never assigned throws.
     */
    private lateinit var officesRecyclerAdapter: OfficesRecyclerAdapter
    private lateinit var pdfRecyclerAdapter: PdfRecyclerAdapter
    private lateinit var accordionRecyclerAdapter: AccordionRecyclerAdapter
    private lateinit var requestsRecyclerAdapter: RequestsAdapter
    private lateinit var notificationRecyclerAdapter: NotificationRecycler
    private lateinit var magazinesRecyclerAdapter: MagazinesGridRecyclerAdapter

    // Lists
    private val acknowledgedRequests = ArrayList<UserRequest>()
    private val pendingRequests = ArrayList<UserRequest>()
    /**
     * List behind every ApiItem-based adapter. Loaders append to its end and pass the indices of
     * the new tail to notifyAdapter.
     */
    private val allApiItems: MutableList<ApiItem> = ArrayList()
    /**
     * Notification rows as parsed from the server. getNotification copies each new one into
     * allApiItems as an ApiItem, and that list is the one handed to NotificationRecycler.
     */
    private val notificationApiItems: MutableList<NotificationItem> = ArrayList()
    /**
     * List behind officesRecyclerAdapter. Only getOffices appends to it, and the filter buttons
     * and refreshItems empty it.
     */
    private val allOfficeItems: MutableList<OfficeItem> = ArrayList()

    ///////////////////////////////// Call Requests ///////////////////////////////////

    private fun addItems() {
        // Only news (page 5, sectionId 0 or 2) and notifications (pageItemId or pageId 26) load in
        // pages. Every other page loads in one request, and scrolling to the end does nothing.
        if (pageId == MyApplication.NEWS && sectionId == MyApplication.LATEST_NEWS)
            getNews()
        else if (pageId == MyApplication.NEWS && sectionId == MyApplication.NEWS_ARCHIVE)
            getArchivedNews()
        else if (pageItemId == MyApplication.NOTIFICATION || pageId == MyApplication.NOTIFICATION) {
            // Notifications can be reached either as a MORE sub-item, through pageItemId, or as
            // their own page, through pageId. initializeData handles both cases the same way.
            getNotification()
        }

    }

    /**
     * Posts languageID to Srv_MOL_GetAnnualReport and appends the parsed array to allApiItems.
     * Most loaders below share this shape. They show the activity's progress bar and post, then
     * the callback either logs and hides the bar on failure, or appends rows, swaps the list and
     * no-data views, notifies the new indices and hides the bar. flagLoading is cleared on both
     * outcomes, so a later scroll can try again.
     */
    private fun getAnnualReport() {
        try {
            // The progress bar lives in the activity's layout, not the fragment's. requireActivity
            // throws once the fragment is detached, and the catch keeps that from stopping the
            // request.
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Fuel.post with a list of pairs sends them as form parameters. The base address comes
        // from MyApplication.URL.
        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetAnnualReport", listOf(
                "languageID" to Actions.getLanguage(MyApplication.language)
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    // On failure nothing is appended, so the list keeps what it showed. The safe
                    // call on activity skips hiding the bar when the fragment is detached, where
                    // requireActivity would throw.
                    val ex = result.getException()
                    wtf(this, "getFaq ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    // The body is read as a JSON array, and GlobalFunctions.GetItems turns it into
                    // the ApiItems appended below.
                    val data = result.get().array()

                    // Index of the first new row. For example, with 12 rows shown and 5 returned,
                    // positionStart is 12 and notifyAdapter runs for indices 12 through 16.
                    val positionStart = allApiItems.size
                    allApiItems.addAll(GlobalFunctions.GetItems(data))
                    try {
                        // The test is on the whole list, not on this response. An empty response
                        // after earlier rows keeps the list on screen, and the no-data text
                        // appears only when nothing has loaded since the last clear.
                        if (allApiItems.size > 0) {
                            try {
                                // initializeData starts the request from onCreate, so this
                                // callback may run before onViewCreated or after the view is
                                // destroyed, and requireView then throws. Each lookup has its own
                                // try, so the steps after it still run.
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                // Sends one insert notification per new index rather than a range
                                // call. notifyAdapter picks the adapter that belongs to the
                                // current page.
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            // These lookups are not wrapped in their own try. If the view is gone,
                            // the outer catch below swallows the exception and the progress bar
                            // step still runs.
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        // Runs after both branches of the size test, so the bar is cleared whether
                        // or not rows arrived.
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // Runs on success and failure alike, ending the pending scroll load.
                flagLoading = false
            }
    }

    /**
     * Paged version of the same flow. It posts languageID, count and LastNewsID to
     * SRV_GetNewsForMobile_Archived, and after each response moves lastId to the last row, so the
     * next scroll asks for the rows after it.
     */
    private fun getArchivedNews() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/SRV_GetNewsForMobile_Archived", listOf(
                "languageID" to Actions.getLanguage(MyApplication.language),
                "count" to countItems, "LastNewsID" to lastId
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getNews ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    val positionStart = allApiItems.size
                    allApiItems.addAll(GlobalFunctions.GetItems(data))
                    try {
                        if (allApiItems.size > 0) {
                            try {
                                // Example: with countItems 100, the first call sends LastNewsID 0.
                                // If the last of the 100 rows has id 4321, the next scroll sends
                                // 4321. The empty catch keeps a failed read from skipping the view
                                // updates below.
                                lastId = allApiItems[allApiItems.size - 1].id
                            } catch (e: Exception) {
                            }
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Same flow as getAnnualReport, posting only languageID to Srv_MOL_GetFAQ. Its rows reach
     * accordionRecyclerAdapter through allApiItems.
     */
    private fun getFaq() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetFAQ", listOf(
                "languageID" to Actions.getLanguage(MyApplication.language)
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getFaq ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    val positionStart = allApiItems.size
                    allApiItems.addAll(GlobalFunctions.GetItems(data))
                    try {
                        if (allApiItems.size > 0) {
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Same flow, posting languageID to Srv_MOL_GetDalilAmelat. It runs for the
     * HOURSE_WORKERS_DIRECTORY section of PUBLICATIONS, whose rows open as PDFs in onItemClicked.
     */
    private fun getHouseWorkers() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetDalilAmelat", listOf(
                "languageID" to Actions.getLanguage(MyApplication.language)
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getFaq ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    val positionStart = allApiItems.size
                    allApiItems.addAll(GlobalFunctions.GetItems(data))
                    try {
                        if (allApiItems.size > 0) {
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Same flow, also sending categoryId as CategoryId. Every caller passes pageItemId, so the
     * category is the sub-item given in the arguments.
     */
    private fun getLegalTexts(categoryId: Int) {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetLegalText", listOf(
                "CategoryId" to categoryId,
                "languageID" to Actions.getLanguage(MyApplication.language)
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getMinisters ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    val positionStart = allApiItems.size
                    allApiItems.addAll(GlobalFunctions.GetItems(data))
                    try {
                        if (allApiItems.size > 0) {
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Same flow, posting languageID to Srv_MOL_GetMinisterslist. It is also the loader for MORE
     * sub-items that are neither legal texts nor notifications, and for pages initializeData does
     * not name.
     */
    private fun getMinisters() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetMinisterslist", listOf(
                "languageID" to Actions.getLanguage(MyApplication.language)
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getMinisters ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    val positionStart = allApiItems.size
                    allApiItems.addAll(GlobalFunctions.GetItems(data))
                    try {
                        if (allApiItems.size > 0) {
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Paged loader that works like getArchivedNews but posts to SRV_GetNewsForMobile. It also
     * serves NEWS pages whose sectionId is neither LATEST_NEWS nor NEWS_ARCHIVE.
     */
    private fun getNews() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/SRV_GetNewsForMobile", listOf(
                "languageID" to Actions.getLanguage(MyApplication.language),
                "count" to countItems, "LastNewsID" to lastId
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getNews ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    val positionStart = allApiItems.size
                    allApiItems.addAll(GlobalFunctions.GetItems(data))
                    try {
                        if (allApiItems.size > 0) {
                            try {
                                lastId = allApiItems[allApiItems.size - 1].id
                            } catch (e: Exception) {
                            }
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Paged loader for the user's notifications. It sends UserID, count, LastNotificationID and
     * the Device_ID stored under deviceId in shared preferences, which is 0 when never stored.
     * Rows are parsed into notificationApiItems and then copied as ApiItems into allApiItems.
     */
    private fun getNotification() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetUserNotifications", listOf(
                "UserID" to MyApplication.userId,
                "count" to countItems, "LastNotificationID" to lastId,
                "Device_ID" to MyApplication.mShared.getInt("deviceId", 0)
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getNotification ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    // positionStart is taken from notificationApiItems but is also used as the
                    // first index into allApiItems below. This holds only while both lists grow
                    // in step. Every path that clears one clears the other: refreshItems and
                    // onResume.
                    val positionStart = notificationApiItems.size
                    notificationApiItems.addAll(GlobalFunctions.GetItemsNotification(data))
                    // Set as soon as a response parses and before the view steps below, so
                    // onResume reloads from now on even if one of those steps throws.
                    firstTime = false
                    try {
                        if (notificationApiItems.size > 0) {
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until notificationApiItems.size)
                                    // Copies only the new tail, in order. For example, with 100
                                    // rows present and 20 returned, indices 100 to 119 of
                                    // notificationApiItems are appended to allApiItems.
                                    allApiItems.add(
                                        ApiItem(
                                            notificationApiItems[i].id,
                                            notificationApiItems[i].text,
                                            notificationApiItems[i].notificationDateTime,
                                            notificationApiItems[i].description,
                                            "", "", false, false,
                                            notificationApiItems[i].isRead
                                        )
                                    )
                                try {
                                    // After the copy, the tail of allApiItems is the last
                                    // notification received, so its id becomes the next
                                    // LastNotificationID.
                                    lastId = allApiItems[allApiItems.size - 1].id
                                } catch (e: Exception) {
                                }
                                // On notification pages notifyAdapter calls notifyDataSetChanged,
                                // so this loop refreshes the whole list once per new row. The
                                // bound uses allApiItems, which after the copy is the same size as
                                // notificationApiItems.
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Posts the current officeNumber and officeName to Srv_MOL_GetOfficeList, with no language,
     * and appends the parsed offices to allOfficeItems. The filter buttons and refreshItems empty
     * that list first, so the results of one search never sit below another's.
     */
    private fun getOffices() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetOfficeList", listOf(
                "off_Number" to officeNumber,
                "off_Name" to officeName
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getNews ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    val positionStart = allOfficeItems.size
                    allOfficeItems.addAll(GlobalFunctions.GetOffices(data))
                    try {
                        if (allOfficeItems.size > 0) {
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until allOfficeItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Same flow as getAnnualReport, posting languageID to Srv_MOL_GetAllForms. The rows feed
     * pdfRecyclerAdapter, and a tap opens them as PDFs.
     */
    private fun getRequestForms() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }


        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetAllForms", listOf(
                "languageID" to Actions.getLanguage(MyApplication.language)
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "getNews ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()

                    val positionStart = allApiItems.size
                    allApiItems.addAll(GlobalFunctions.GetItems(data))
                    try {
                        if (allApiItems.size > 0) {
                            try {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .showView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }

                            try {
                                requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            //notify adapter
                            try {
                                for (i in positionStart until allApiItems.size)
                                    notifyAdapter(i)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                .hideView()

                            requireView().findViewById<TextView>(R.id.tvNoData).showView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * Loads the user's requests into acknowledgedRequests, sending Status "-1" and the
     * MobileNumber saved in shared preferences, or an empty string when none is saved. The whole
     * success path sits in one outer try. This callback leaves flagLoading as it is, and scrolling
     * never reaches it because addItems has no branch for request pages.
     */
    private fun getRequestsForUser() {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/Srv_MOL_GetRequestsLsitForMobileUser", listOf(
                "Status" to "-1",
                "MobileNumber" to MyApplication.mShared.getString("MobileNumber", "")
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "exception: ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    val data = result.get().array()
                    try {
                        val positionStart = acknowledgedRequests.size
                        // Parsed by GlobalFunctions.GetUserRequests. The indices from
                        // positionStart to the new size are notified on requestsRecyclerAdapter.
                        acknowledgedRequests.addAll(GlobalFunctions.GetUserRequests(data))
                        try {
                            if (acknowledgedRequests.size > 0) {
                                try {
                                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                        .showView()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }

                                try {
                                    requireView().findViewById<TextView>(R.id.tvNoData).hideView()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                //notify adapter
                                try {
                                    for (i in positionStart until acknowledgedRequests.size)
                                        notifyAdapter(i)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            } else {
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                                    .hideView()

                                requireView().findViewById<TextView>(R.id.tvNoData).showView()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try {
                            requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
    }

    ///////////////////////////////// Initialize Requests ////////////////////////////////

    private fun initialize() {
        // Reset on each view creation. After a view rebuild, onResume therefore skips the
        // notification reload until another notification response arrives.
        firstTime = true
        // Built here rather than in onCreate, so each new view gets its own layout managers.
        llm = LinearLayoutManager(activity)
        glm = GridLayoutManager(activity, 2)

        // Must run after the managers exist, because setAdapter assigns llm or glm. It also relies
        // on the adapters initializeData built during onCreate.
        setAdapter()
        // Dividers are skipped for the magazine grid, the FAQ accordion, the office list and
        // All_REQUESTS. ELECTRONIC_GATE uses the same adapter as All_REQUESTS but still gets them.
        if (sectionId != MyApplication.LEB_MAGAZINE && pageId != MyApplication.FAQ && pageId != MyApplication.LICENSED_OFFICES && pageId != MyApplication.All_REQUESTS) {
            requireView().findViewById<RecyclerView>(R.id.rvList).addItemDecoration(
                dividerItemDecoration
            )
        }
        // Only the office list shows the filter card. officesRecyclerAdapter, which the filter
        // buttons notify, exists only on that page.
        if (pageId == MyApplication.LICENSED_OFFICES)
            requireView().findViewById<CardView>(R.id.cvFilter).showView()
        else requireView().findViewById<CardView>(R.id.cvFilter).hideView()
        // Runs last. On MORE pages setHeaderTitle also sets rvList's layout manager to llm again.
        setHeaderTitle()
    }

    /**
     * Chooses the adapter for the page and starts its first load. It runs from onCreate, before
     * any view exists. Any exception, such as arguments!! throwing when there are no arguments, is
     * printed and leaves the page with no adapter and no load.
     */
    private fun initializeData() {
        try {
            when (pageId) {
                // All which has sub items
                MyApplication.MORE -> {
                    // MORE needs the sub-item id before choosing. A LEGAL_TEXTS section gets the
                    // PDF adapter and getLegalTexts(pageItemId), a NOTIFICATION sub-item gets the
                    // notification adapter, and anything else gets the plain list with
                    // getMinisters.
                    pageItemId = arguments!!.getInt("pageItemId")

                    if (sectionId == MyApplication.LEGAL_TEXTS)
                        pdfRecyclerAdapter = PdfRecyclerAdapter(
                            activity!!,
                            allApiItems
                        ) { item -> onItemClicked(item) }
                    else if (pageItemId == MyApplication.NOTIFICATION) {
                        notificationRecyclerAdapter = NotificationRecycler(
                            activity!!,
                            allApiItems
                        ) { item -> onItemClicked(item) }
                        getNotification()
                        // Returns right after the notification load, so the legal-text or
                        // ministers choice below is never reached.
                        return
                    } else listRecyclerAdapter =
                        ListRecyclerAdapter(
                            activity!!,
                            allApiItems
                        ) { item -> onItemClicked(item) }
                    if (sectionId == MyApplication.LEGAL_TEXTS)
                        getLegalTexts(pageItemId)
                    else {
                        getMinisters()
                    }
                    return
                }
                MyApplication.LEGAL_TEXTS -> {
                    pageItemId = arguments!!.getInt("pageItemId")
                    pdfRecyclerAdapter = PdfRecyclerAdapter(
                        activity!!,
                        allApiItems
                    ) { item -> onItemClicked(item) }
                    getLegalTexts(pageItemId)
                }
                MyApplication.REQUEST_FORMS -> {
                    pdfRecyclerAdapter = PdfRecyclerAdapter(
                        activity!!,
                        allApiItems
                    ) { item -> onItemClicked(item) }
                    getRequestForms()
                }
                MyApplication.NEWS -> {
                    listRecyclerAdapter = ListRecyclerAdapter(
                        activity!!,
                        allApiItems
                    ) { item -> onItemClicked(item) }
                    if (sectionId == MyApplication.LATEST_NEWS) //call get news
                        getNews()
                    else if (sectionId == MyApplication.NEWS_ARCHIVE) //call get archived news
                        getArchivedNews()
                    else getNews()
                }
                MyApplication.PUBLICATIONS -> {
                    // Only these two PUBLICATIONS sections are handled here. For any other
                    // sectionId no adapter is created and nothing is loaded.
                    if (sectionId == MyApplication.HOURSE_WORKERS_DIRECTORY) {
                        pdfRecyclerAdapter = PdfRecyclerAdapter(
                            activity!!,
                            allApiItems
                        ) { item -> onItemClicked(item) }
                        getHouseWorkers()
                    } else if (sectionId == MyApplication.ANNUAL_REPORT) {
                        pdfRecyclerAdapter = PdfRecyclerAdapter(
                            activity!!,
                            allApiItems
                        ) { item -> onItemClicked(item) }
                        getAnnualReport()
                    }
                }
                MyApplication.LICENSED_OFFICES -> {
                    officesRecyclerAdapter = OfficesRecyclerAdapter(activity!!, allOfficeItems)
                    getOffices()
                }
                MyApplication.FAQ -> {
                    accordionRecyclerAdapter = AccordionRecyclerAdapter(activity!!, allApiItems)
                    getFaq()
                }
                MyApplication.All_REQUESTS -> {
                    // The list is emptied before the adapter is built over it and the load starts,
                    // so the first response fills it from index 0.
                    acknowledgedRequests.clear()
                    requestsRecyclerAdapter =
                        RequestsAdapter(
                            activity!!,
                            acknowledgedRequests
                        )
                    getRequestsForUser()
                }
                MyApplication.ELECTRONIC_GATE -> {
                    acknowledgedRequests.clear()
                    requestsRecyclerAdapter =
                        RequestsAdapter(
                            activity!!,
                            acknowledgedRequests
                        )
                    getRequestsForUser()
                }

                MyApplication.NOTIFICATION -> {
                    wtf(this, "in notification")
                    notificationRecyclerAdapter = NotificationRecycler(
                        activity!!,
                        allApiItems
                    ) { item -> onItemClicked(item) }
                    getNotification()
                }
                else -> {
                    // Pages not named above get the plain list adapter and the ministers loader.
                    wtf(this, "in else ")
                    listRecyclerAdapter = ListRecyclerAdapter(
                        activity!!,
                        allApiItems
                    ) { item -> onItemClicked(item) }
                    //call get minister
                    getMinisters()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    ///////////////////////////////////// Handle Views Logic /////////////////////////////////

    private fun notifyAdapter(position: Int) {
        try {
            // Dispatches on the same keys as setAdapter, so the adapter told about the insert is
            // the one attached to rvList. Notification adapters get a full notifyDataSetChanged
            // instead of an insert. If the page never assigned the adapter picked, the lateinit
            // read throws, and the catch prints it rather than failing the loader callback.
            when (pageId) {
                MyApplication.REQUEST_FORMS -> pdfRecyclerAdapter.notifyItemInserted(position)
                MyApplication.NEWS -> listRecyclerAdapter.notifyItemInserted(position)
                // PUBLICATIONS sections other than these three send no notification.
                MyApplication.PUBLICATIONS -> {
                    if (sectionId == MyApplication.LEB_MAGAZINE)
                        magazinesRecyclerAdapter.notifyItemInserted(position)
                    else if (sectionId == MyApplication.HOURSE_WORKERS_DIRECTORY) pdfRecyclerAdapter.notifyItemInserted(position)
                    else if (sectionId == MyApplication.ANNUAL_REPORT) pdfRecyclerAdapter.notifyItemInserted(position)
                }
                MyApplication.LICENSED_OFFICES -> officesRecyclerAdapter.notifyItemInserted(position)
                MyApplication.MORE -> {
                    when {
                        // The sectionId check comes first, as in initializeData and setAdapter. A
                        // LEGAL_TEXTS section is therefore treated as PDFs whatever pageItemId is.
                        sectionId == MyApplication.LEGAL_TEXTS -> pdfRecyclerAdapter.notifyItemInserted(position)
                        pageItemId == MyApplication.NOTIFICATION -> notificationRecyclerAdapter.notifyDataSetChanged()
                        else -> listRecyclerAdapter.notifyItemInserted(position)
                    }
                }
                MyApplication.FAQ -> accordionRecyclerAdapter.notifyItemInserted(position)
                MyApplication.All_REQUESTS, MyApplication.ELECTRONIC_GATE -> {
                    requestsRecyclerAdapter.notifyItemInserted(position)
                }
                MyApplication.NOTIFICATION -> {
                    notificationRecyclerAdapter.notifyDataSetChanged()
                }
                MyApplication.LEGAL_TEXTS -> {
                    pdfRecyclerAdapter.notifyItemInserted(position)
                }
                else -> {
                    listRecyclerAdapter.notifyItemInserted(position)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles a row tap by opening a PDF, a notification screen or the details fragment, chosen
     * from pageId, sectionId and pageItemId in the order below.
     */
    private fun onItemClicked(item: ApiItem) {
        if (canClick) {
            canClick = false
            // The tests mix pageId and sectionId. A REQUEST_FORMS page, or a house-workers,
            // annual-report or legal-text section, opens item.imageUrl as a PDF.
            if (pageId == MyApplication.REQUEST_FORMS || sectionId == MyApplication.HOURSE_WORKERS_DIRECTORY)
                Actions.openPdfFile(activity!!, item.imageUrl)
            else if (sectionId == MyApplication.ANNUAL_REPORT)
                Actions.openPdfFile(activity!!, item.imageUrl)
            else if (sectionId == MyApplication.LEGAL_TEXTS) {
                // Only this branch catches a failed open, and it reopens the latch so the row can
                // be tapped again. The other PDF branches leave canClick false until onResume.
                try {
                    Actions.openPdfFile(activity!!, item.imageUrl)
                } catch (e: Exception) {
                    canClick = true
                }
            } else if (pageItemId == MyApplication.NOTIFICATION || pageId == MyApplication.NOTIFICATION) {
                // When isViewed is anything but 1, the row is reported read first. That request
                // runs in the background while the activity starts, and the local row is not
                // changed.
                if (item.isViewed != 1)
                    setNotificationAsRead(item.id)
                // The notification screen receives title, description and summary as the text,
                // desc and date extras. When the user comes back, onResume reloads the list if
                // firstTime is false.
                startActivity(
                    Intent(
                        activity,
                        NotificationInsideActivity::class.java
                    )
                        .putExtra("text", item.title)
                        .putExtra("desc", item.description)
                        .putExtra("date", item.summary)
                )
            } else {
                // All other pages push ContentDetailsFragment with the item as a Parcelable. It
                // replaces R.id.container and is added to the back stack, so Back returns to this
                // list.
                val details = ContentDetailsFragment()
                val bundle = Bundle()
                bundle.putParcelable("apiItem", item)
                // putMeta is added only for the two news sections. Other details screens get a
                // bundle without it.
                if (sectionId == MyApplication.LATEST_NEWS || sectionId == MyApplication.NEWS_ARCHIVE)
                    bundle.putBoolean("putMeta", true)
                details.arguments = bundle
                // The four animations are enter, exit, pop enter and pop exit, so going back plays
                // the opposite slide.
                fragmentManager!!.beginTransaction().setCustomAnimations(
                    R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left,
                    R.anim.exit_to_right
                )
                    .replace(
                        R.id.container,
                        details, resources.getString(R.string.details_title)
                    )
                    .addToBackStack(null).commit()
            }
        }

    }

    /**
     * Starts the list over. It resets the paging cursor, empties every list, tells the page's
     * adapter the data changed, and runs the page's loader again. The lists are emptied before the
     * notify, so the adapter sees zero rows before new ones are appended from index 0.
     */
    private fun refreshItems() {
        // With lastId 0, the news and notification loaders request the first page again.
        lastId = 0
        pendingRequests.clear()
        acknowledgedRequests.clear()
        allApiItems.clear()
        allOfficeItems.clear()
        // Both notification lists are cleared together, keeping the index link that
        // getNotification relies on.
        notificationApiItems.clear()
        when (pageId) {
            MyApplication.MORE -> {
                if (sectionId == MyApplication.LEGAL_TEXTS) {
                    pdfRecyclerAdapter.notifyDataSetChanged()
                    getLegalTexts(pageItemId)
                } else if (pageItemId == MyApplication.NOTIFICATION) {
                    notificationRecyclerAdapter.notifyDataSetChanged()
                    getNotification()
                } else {
                    // If listRecyclerAdapter was never assigned, the throw also skips
                    // getMinisters, since both calls share this try.
                    try {
                        listRecyclerAdapter.notifyDataSetChanged()
                        getMinisters()
                    } catch (e: Exception) {
                    }
                }
            }

            MyApplication.REQUEST_FORMS -> {
                pdfRecyclerAdapter.notifyDataSetChanged()
                //call get request form
                getRequestForms()
            }
            MyApplication.NEWS -> {
                listRecyclerAdapter.notifyDataSetChanged()
                if (sectionId == MyApplication.LATEST_NEWS) //call get news
                    getNews()
                else if (sectionId == MyApplication.NEWS_ARCHIVE) //call get archived news
                    getArchivedNews()
                else getNews()
            }
            MyApplication.PUBLICATIONS -> {
                if (sectionId == MyApplication.LEB_MAGAZINE) {
                    magazinesRecyclerAdapter.notifyDataSetChanged()
                    getAnnualReport()
                } else if (sectionId == MyApplication.HOURSE_WORKERS_DIRECTORY) {
                    pdfRecyclerAdapter.notifyDataSetChanged()
                    getHouseWorkers()
                } else if (sectionId == MyApplication.ANNUAL_REPORT) {
                    pdfRecyclerAdapter.notifyDataSetChanged()
                    getAnnualReport()
                }
            }
            MyApplication.LICENSED_OFFICES -> {
                officesRecyclerAdapter.notifyDataSetChanged()
                getOffices()
            }

            MyApplication.FAQ -> {
                accordionRecyclerAdapter.notifyDataSetChanged()
                getFaq()
            }
            // Both request pages reload through getRequestsForUser, which appends to the
            // acknowledgedRequests list emptied above.
            MyApplication.All_REQUESTS, MyApplication.ELECTRONIC_GATE -> {
                requestsRecyclerAdapter.notifyDataSetChanged()
                getRequestsForUser()
            }

            MyApplication.NOTIFICATION -> {
                notificationRecyclerAdapter.notifyDataSetChanged()
                getNotification()
            }
            MyApplication.LEGAL_TEXTS -> {
                pdfRecyclerAdapter.notifyDataSetChanged()
                getLegalTexts(pageItemId)
            }
            else -> {
                listRecyclerAdapter.notifyDataSetChanged()
                getMinisters()
            }
        }
    }

    /**
     * Attaches to rvList the layout manager and the adapter that initializeData built for this
     * page. It is called from initialize once the view exists, and must use the same page and
     * section keys as notifyAdapter.
     */
    private fun setAdapter() {
        wtf(this, "page pageId is $pageId")
        when (pageId) {
            MyApplication.LICENSED_OFFICES -> {
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                    officesRecyclerAdapter
            }
            MyApplication.NEWS -> {
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.rvList).adapter = listRecyclerAdapter
            }
            MyApplication.FAQ -> {
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                    accordionRecyclerAdapter
            }
            MyApplication.MORE -> {
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                when {
                    // The LEGAL_TEXTS section is checked before the NOTIFICATION sub-item, in the
                    // same order as initializeData and notifyAdapter.
                    sectionId == MyApplication.LEGAL_TEXTS -> requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                        pdfRecyclerAdapter
                    pageItemId == MyApplication.NOTIFICATION -> requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                        notificationRecyclerAdapter
                    else -> requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                        listRecyclerAdapter
                }
            }

            MyApplication.REQUEST_FORMS -> {
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                    pdfRecyclerAdapter
            }
            MyApplication.All_REQUESTS, MyApplication.ELECTRONIC_GATE -> {
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                    requestsRecyclerAdapter
            }

            MyApplication.NOTIFICATION -> {
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                    notificationRecyclerAdapter
            }
            MyApplication.LEGAL_TEXTS -> {
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                    pdfRecyclerAdapter
            }
            MyApplication.PUBLICATIONS -> {
                if (sectionId == MyApplication.LEB_MAGAZINE) { // magazine
                    requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = glm
                    requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                        magazinesRecyclerAdapter
                } else if (sectionId == MyApplication.HOURSE_WORKERS_DIRECTORY) { // house workers
                    requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                    requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                        pdfRecyclerAdapter
                } else { // annual report section = 5
                    requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                    requireView().findViewById<RecyclerView>(R.id.rvList).adapter =
                        pdfRecyclerAdapter
                }
            }
            else -> {
                // Pages not named above use the plain list, matching the else branch of
                // initializeData.
                requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                requireView().findViewById<RecyclerView>(R.id.rvList).adapter = listRecyclerAdapter
            }
        }

    }

    /**
     * Sets the header text from the page and section. Each nested else that returns leaves the
     * header as the layout had it. For example, a NEWS page whose sectionId is neither LATEST_NEWS
     * nor NEWS_ARCHIVE gets no title.
     */
    private fun setHeaderTitle() {
        wtf(this, "page pageId is $pageId")
        setTitle(
            when (pageId) {
                MyApplication.ELECTRONIC_GATE -> resources.getString(R.string.electronic_gate)
                MyApplication.REQUEST_FORMS -> resources.getString(R.string.requests_forms)
                MyApplication.LICENSED_OFFICES -> resources.getString(R.string.licensed_offices)
                MyApplication.NEWS ->
                    when (sectionId) {
                        MyApplication.LATEST_NEWS -> resources.getString(R.string.latest_news)
                        MyApplication.NEWS_ARCHIVE -> resources.getString(R.string.news_archive)
                        else -> return
                    }
                MyApplication.PUBLICATIONS -> when (sectionId) {
                    MyApplication.LEB_MAGAZINE -> resources.getString(R.string.leb_magazine)
                    MyApplication.HOURSE_WORKERS_DIRECTORY -> resources.getString(R.string.house_workers_dir)
                    else -> resources.getString(R.string.annual_report)
                }
                MyApplication.MORE -> {
                    // Besides picking a title, this branch sets rvList's layout manager to llm
                    // again. setAdapter has already done the same for MORE.
                    requireView().findViewById<RecyclerView>(R.id.rvList).layoutManager = llm
                    when {
                        sectionId == MyApplication.LEGAL_TEXTS -> {
                            when (pageItemId) {
                                MyApplication.RULES -> resources.getString(R.string.rules)
                                MyApplication.DECREES -> resources.getString(R.string.decrees)
                                MyApplication.DECISIONS -> resources.getString(R.string.decisions)
                                MyApplication.DIARY -> resources.getString(R.string.diary)
                                MyApplication.AGREEMENTS -> resources.getString(R.string.agreements)
                                else -> return
                            }
                        }
                        pageItemId == MyApplication.NOTIFICATION -> resources.getString(R.string.notification)
                        pageItemId == MyApplication.MINISTERS -> resources.getString(R.string.ministers)
                        else -> return
                    }
                }
                MyApplication.LEGAL_TEXTS -> {
                    // Re-reads pageItemId from the same argument that initializeData used for
                    // LEGAL_TEXTS pages.
                    pageItemId = arguments!!.getInt("pageItemId")
                    when (pageItemId) {
                        MyApplication.RULES -> resources.getString(R.string.rules)
                        MyApplication.DECREES -> resources.getString(R.string.decrees)
                        MyApplication.DECISIONS -> resources.getString(R.string.decisions)
                        MyApplication.DIARY -> resources.getString(R.string.diary)
                        MyApplication.AGREEMENTS -> resources.getString(R.string.agreements)
                        else -> return
                    }
                }
                MyApplication.NOTIFICATION -> resources.getString(R.string.notification)
                MyApplication.All_REQUESTS -> resources.getString(R.string.my_requests)
                MyApplication.FAQ -> resources.getString(R.string.faq)

                else -> return
            }
        )
    }

    /**
     * Wires the office filter buttons, paging on scroll, and swipe-to-refresh. It is called from
     * onViewCreated after initialize has attached the adapter and created llm.
     */
    private fun setListeners() {
        // Clear empties the list and both filters, shows the blank filters in the fields, and
        // reloads with an empty off_Number and off_Name.
        requireView().findViewById<Button>(R.id.btClear).setOnClickListener {
            allOfficeItems.clear()
            officesRecyclerAdapter.notifyDataSetChanged()
            officeName = ""
            requireView().findViewById<EditText>(R.id.etOfficeName).setText(officeName)
            officeNumber = ""
            requireView().findViewById<EditText>(R.id.etOfficeNumber).setText(officeNumber)
            getOffices()
        }
        requireView().findViewById<Button>(R.id.btSearch).setOnClickListener {
            // The old results are removed and the adapter is told before the search starts, so the
            // new results are inserted from index 0.
            allOfficeItems.clear()
            officesRecyclerAdapter.notifyDataSetChanged()
            try {
                // Closing the keyboard needs the activity. The catch keeps a failure there from
                // stopping the search.
                Actions.closeKeyboard(activity!!)
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
            officeName = requireView().findViewById<EditText>(R.id.etOfficeName).text.toString()
            officeNumber =
                requireView().findViewById<EditText>(R.id.etOfficeNumber).text.toString()
            getOffices()
        }
        requireView().findViewById<RecyclerView>(R.id.rvList).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only downward scrolls can request more rows. Upward scrolls, and the onScrolled
                // call with dy 0 after a layout pass, are ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = llm.childCount
                    totalItemCount = llm.itemCount
                    pastVisibleItems = llm.findFirstVisibleItemPosition()
                    if (!flagLoading) {
                        // End-of-list test: with 100 rows loaded, the last completely visible
                        // position must be 99. The flag is set before addItems, so further scroll
                        // events are ignored until a loader callback clears it. On pages that
                        // addItems does not page, the flag stays set until a refresh or another
                        // load completes.
                        if (totalItemCount - 1 == llm.findLastCompletelyVisibleItemPosition()) {
                            flagLoading = true
                            addItems()
                        }
                    }
                }
            }
        })
        // The refresh spinner is turned off right after the reload starts, not when it finishes.
        // The activity's progress bar shows during the wait.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
            .setOnRefreshListener {
                refreshItems()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing =
                    false
            }
    }

    /**
     * Posts the notification id as NotificationID to setNotificationAsRead, showing and hiding the
     * activity's progress bar around the call. The response body is not read and no list is
     * changed. The callback also clears flagLoading, as the loaders do.
     */
    private fun setNotificationAsRead(id: Int) {
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).showView()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Fuel.post(
            MyApplication.URL + "/setNotificationAsRead", listOf(
                "NotificationID" to id
            )
        )
            .responseJson { _: Request, _: Response, result: Result<Json, FuelError> ->
                if (result is Result.Failure) {
                    val ex = result.getException()
                    wtf(this, "notification ex ${ex.message}")
                    activity?.findViewById<ProgressBar>(R.id.progressBar)?.hideView()
                } else if (result is Result.Success) {
                    try {
                        requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                flagLoading = false
            }
    }

    /**
     * requireView throws when there is no view, so this runs only from initialize onward.
     */
    private fun setTitle(title: String) {
        requireView().findViewById<TextView>(R.id.tvHeader).text = title
    }

    ///////////////////////////////////// Handle Parents Callbacks /////////////////////////////
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With retainInstance, the fragment instance, its lists and its adapters survive a
        // configuration change. onCreate and initializeData run once, while onViewCreated runs
        // again for each new view and re-attaches the same adapters.
        retainInstance = true

        dividerItemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)

        // The page id comes from the activity's intent, not from this fragment's arguments, so it
        // is the same for every fragment the activity hosts. Without the extra it is 0.
        pageId = if (activity!!.intent.hasExtra("pageId"))
            activity!!.intent.extras!!.getInt("pageId")
        else 0

        sectionId = try {
            arguments!!.getInt("sectionId")
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
        putMeta = try {
            arguments!!.getBoolean("putMeta")
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

        // Runs last, once pageId, sectionId and putMeta are set, because it branches on them and
        // starts the first request.
        initializeData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with no parent, so the view is returned unattached and the fragment manager
        // adds it to the container.
        return inflater.inflate(R.layout.fragment_list, null)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the activity's progress bar, which a still-pending request would otherwise leave
        // showing after this view is gone.
        try {
            requireActivity().findViewById<ProgressBar>(R.id.progressBar).hideView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reopens the click latch on every resume, including the return from the notification
        // screen or back from the details fragment.
        canClick = true
        // When the page shows notifications and at least one notification response has arrived,
        // the list is cleared and refreshItems fetches again from LastNotificationID 0. The rows
        // then reflect what the server reports now, including notifications reported read in the
        // meantime.
        if ((pageItemId == MyApplication.NOTIFICATION || pageId == MyApplication.NOTIFICATION) && firstTime == false) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
                .isRefreshing = true
            allApiItems.clear()
            notificationApiItems.clear()
            // Both notification pages assign notificationRecyclerAdapter in initializeData, and
            // these are the pages this condition lets through.
            notificationRecyclerAdapter.notifyDataSetChanged()
            refreshItems()
            // As with swipe refresh, the spinner is switched off before the reload completes.
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing =
                false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //region Handle Click
        initialize()
        // initialize must run first. It creates llm, which the scroll listener reads, and attaches
        // the adapter before any scrolling can happen.
        setListeners()
        //endregion
        //region Override Font
        Actions.overrideFonts(activity!!, requireView().findViewById<LinearLayout>(R.id.rootLayout))
        //endregion
    }
}
