/*
 * Covers several small components under Robolectric using direct calls and plain assertions. The
 * event log test writes through EventLogger into a DatabaseHolder and reads the rows back with
 * row-mapping lambdas. It checks that environment, user and consent rows are shared by ID. The
 * issue test uses a ReaderApiServer, and RepositoryFactory.apiUrl is reset after every test. The
 * remaining tests cover replica paging, podcast URL lookup, custom tab events, priority-based
 * exclusive access, concurrent state updates, reflective getters and MotionLabel outlines, each
 * independent of the others.
 */
package unnamed

import android.graphics.Outline
import android.graphics.Rect
import androidx.browser.customtabs.CustomTabsCallback
import androidx.constraintlayout.utils.widget.MotionLabel
import com.oblera.pulse.tracker.PulseTrackerImpl
import com.oblera.pulse.tracker.environment.PulseEnvironment
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import se.synenia.media.reader.replica.screens.state.ReplicaScreenActionProcessorImpl
import se.synenia.media.reader.replica.screens.state.ReplicaScreenState
import se.synenia.media.reader.screens.podcastdetails.PodcastDetailsViewModel
import se.synenia.media.reader.screens.podcastdetails.PodcastEpisodeItem
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.web.TabEventCallback
import se.synenia.prenly.domain.model.IssueIdentifier
import servers.ReaderApiServer

@RunWith(RobolectricTestRunner::class)
class UnnamedTest {
    private val context = RuntimeEnvironment.getApplication()

    @After
    fun resetApi() {
        RepositoryFactory.apiUrl = null
    }

    private val environment = EventEnvironment(UUID.randomUUID(), 35, 12, "15", "1.2")
    private val user = EventUserData(UUID.randomUUID(), "user-1", "hash-1")
    private val visit = EventVisit(UUID.randomUUID())

    /**
     * Builds a logger over the given holder with fixed environment, user and visit; the global
     * data provider supplies the primary JSON stored with every event.
     */
    private fun logger(holder: DatabaseHolder, consent: ConsentState?) = EventLogger(holder, environment, user, visit, true,
        object : GlobalDataProvider { override val globalEventData = GlobalEventData(JsonPayload("{\"app\":\"reader\"}"), null) }, consent)

    @Test
    fun eventLogStoresEntriesWithTheirRowsAndReadsThemBack() {
        val holder = DatabaseHolder(context, "event_log.db")
        val consent = ConsentState("sourcepoint", JsonPayload("{\"1\":true}"), null, null, "TC1")
        logger(holder, consent).log("open") { it.secondaryData = JsonPayload("{\"page\":1}") }
        // A consent whose name is blank gets no consent row, so the second event's consent ID is
        // null.
        logger(holder, ConsentState(" ", null, null, null, null)).log("close") { }
        logger(holder, consent).log("open") { }

        val events = holder.events { id, name, data, _, protocol, environmentId, visitId, userDataId, consentId ->
            listOf(id, name, (data as JsonPayload).json, protocol, environmentId, visitId, userDataId, consentId)
        }
        assertEquals(listOf("open", "close", "open"), events.map { it[1] })
        // Stored data nests the global JSON under primary and the event's own data under
        // secondary.
        assertEquals("{\"primary\":{\"app\":\"reader\"},\"secondary\":{\"page\":1}}", events[0][2])
        // All three events share one environment row, and the two equal consents reuse one consent
        // ID.
        assertEquals(1, events.map { it[4] }.toSet().size)
        assertNull(events[1][7])
        assertEquals(events[0][7], events[2][7])

        val environmentId = events[0][4] as UUID
        assertEquals(listOf(35, 12, "15", "1.2"), holder.environment(environmentId) { _, api, code, os, app -> listOf(api, code, os, app) })
        assertEquals(listOf("user-1", "hash-1"), holder.userData(events[0][6] as UUID) { _, id, hash -> listOf(id, hash) })
        assertEquals("TC1", holder.consent(events[0][7] as UUID) { _, _, _, _, _, string -> string })
        assertNotNull(holder.visitUpdatedAt(visit.id))
        assertEquals(1, holder.environments { id, _, _, _, _ -> id }.size)

        // The filter matches both open events by their IDs and name, yet only the first comes
        // back.
        val filter = EventFilterQuery(0, environmentId, visit.id, events[0][6] as UUID, events[0][7] as UUID, "open", 1)
        assertEquals(listOf(events[0][0]), holder.filterEvents(filter) { id, _, _, _, _, _ -> id })
        // Deleting the first two IDs leaves only the third event.
        holder.deleteEvents(listOf(events[0][0] as UUID, events[1][0] as UUID))
        assertEquals(listOf(events[2][0]), holder.events { id, _, _, _, _, _, _, _, _ -> id })
    }

    @Test
    fun issueAnswersAreStoredOnceAndKeepTheirTitle() {
        ReaderApiServer().use { server ->
            RepositoryFactory.apiUrl = server.url()
            // The answer holds two issues; the repository must pick u1 by ID and cache it in
            // infoStore.
            server.setResult("issue", """[{"titleId":6,"id":"u0","name":"Sunday"},{"titleId":6,"id":"u1","name":"Monday","lastModified":"2026-01-01"}]""")
            val repository = RepositoryFactory.obtainRepo()
            val identifier = IssueIdentifier(6, "u1")
            assertEquals("Monday", repository.requestIssue(identifier).data!!.name)
            assertEquals("Monday", repository.infoStore.get(identifier)!!.name)
            val file = se.synenia.media.reader.utils.StorageUtils.issueFile(identifier)
            // Zeroing the file's modification time and asking again must leave it at zero, so an
            // issue already stored is not rewritten.
            file.setLastModified(0)
            assertEquals("2026-01-01", repository.requestIssue(identifier).data!!.lastModified)
            assertEquals(0, file.lastModified())
            // u2 is missing from the first answer and lacks a name in the second; both requests
            // end in an error.
            assertNotNull(repository.requestIssue(IssueIdentifier(6, "u2")).error)
            server.setResult("issue", """[{"titleId":6,"id":"u2"}]""")
            assertNotNull(repository.requestIssue(IssueIdentifier(6, "u2")).error)
        }
    }

    @Test
    fun elementIdsCarryTheClientIdAndUrlHash() {
        val tracker = PulseTrackerImpl(PulseEnvironment.Builder(context, "client-9").build(), null)
        // The expected ID ends with the lowercase hex SHA-256 of the URL, placed after the client
        // ID.
        val hash = java.security.MessageDigest.getInstance("SHA-256").digest("https://x.example/".toByteArray()).joinToString("") { "%02x".format(it) }
        assertEquals("sdrn:client-9:element:$hash", elementId(tracker, "https://x.example/"))
    }

    @Test
    fun replicaPodcastAndCustomTabHandlers() {
        val processor = ReplicaScreenActionProcessorImpl()
        val issue = IssueIdentifier(5, "i1")
        // A page requested before loading is clamped once the same issue reports two pages, so 3
        // becomes 1, the last index; a different issue starts again at page 0.
        processor.goToPage(3)
        processor.onPagesLoaded(ReplicaScreenState.Loaded(issue, 10, 0))
        processor.onPagesLoaded(ReplicaScreenState.Loaded(issue, 2, 0))
        assertEquals(ReplicaScreenState.Loaded(issue, 2, 1), processor.state)
        processor.onPagesLoaded(ReplicaScreenState.Loaded(IssueIdentifier(5, "i2"), 4, 0))
        assertEquals(0, (processor.state as ReplicaScreenState.Loaded).currentPage)

        val episode = PodcastEpisodeItem("e1", "Episode")
        // The resolver answers at once, so only the requested episode gets its audio URL.
        val viewModel = PodcastDetailsViewModel { item, onResult -> onResult("https://audio.example/${item.id}.mp3") }
        viewModel.showEpisodes(listOf(episode, PodcastEpisodeItem("e2", "Other")))
        viewModel.requestEpisode(episode)
        assertEquals(listOf("https://audio.example/e1.mp3", null), viewModel.episodes.value!!.map { it.audioUrl })

        val events = mutableListOf<String>()
        val callback = TabEventCallback({ events.add("shown") }, { events.add("hidden") })
        // Only TAB_SHOWN and TAB_HIDDEN reach the callbacks; NAVIGATION_STARTED is ignored.
        callback.onNavigationEvent(CustomTabsCallback.TAB_SHOWN, null)
        callback.onNavigationEvent(CustomTabsCallback.NAVIGATION_STARTED, null)
        callback.onNavigationEvent(CustomTabsCallback.TAB_HIDDEN, null)
        assertEquals(listOf("shown", "hidden"), events)
    }

    @Test
    fun exclusiveAccessGoesToTheHigherPriority() = runBlocking {
        val access = ExclusiveAccess()
        val started = CompletableDeferred<Unit>()
        // The LOW block never finishes on its own; waiting on started ensures it holds access
        // before the HIGH call.
        val low = async { access.run(Priority.LOW) { started.complete(Unit); CompletableDeferred<Unit>().await() } }
        started.await()
        // The HIGH call cancels the running LOW block, runs its own, and leaves no current holder.
        assertEquals("high", access.run(Priority.HIGH) { "high" })
        assertTrue(low.isCancelled)
        assertNull(access.current.get())

        // started is already complete, so the HIGH block only yields. The test's yield lets it
        // take access before the NORMAL call, which is then cancelled.
        val holder = async { access.run(Priority.HIGH) { started.await(); yield(); "kept" } }
        yield()
        val lower = runCatching { access.run(Priority.NORMAL) { "ran" } }
        assertTrue(lower.exceptionOrNull() is CancellationException)
        assertEquals("kept", holder.await())
    }

    @Test
    fun stateUpdaterRetriesUntilItsUpdateWins() {
        val start = SessionState(SessionState.NumberedPair("a", "b", 0), SessionState.TextPair("t", "u"),
            SessionState.LongFlags(1, 2, false, false), SessionState.ValueSection(ValueHolder("x"), ValueHolder("y"), ValueGroup("g")))
        val updater = StateUpdater(start)
        // Four threads each apply 250 increments; a total of 1000 shows that no update was lost
        // under contention, and the other sections keep their values.
        val threads = (1..4).map { Thread { repeat(250) { updater.update { (it as SessionStateBuilder).number++ } } } }
        threads.forEach(Thread::start)
        threads.forEach(Thread::join)
        val state = updater.stateView.value as SessionState
        assertEquals(1000, state.numberedPair.number)
        assertEquals("t", state.textPair.first)
        assertEquals(ValueGroup("g"), state.valueSection.group)
    }

    /**
     * Has a private pages field with no getter and a getTitle that decorates the field, so getter
     * lookup and field access give different results.
     */
    class Article(private val title: String, private val pages: Int) {
        fun getTitle() = "Title: $title"
    }

    @Test
    fun valueSupplierGivesTheGetterOrItsCaller() {
        val article = Article("News", 12)
        val title = PropertyGetter(Property(Article::class.java, "title"))
        val pages = PropertyGetter(Property(Article::class.java, "pages"))
        // With 0 the supplier gives a Caller and with 1 a GetterDescriptor; both read title
        // through getTitle, while pages, having no getter, yields the raw field value 12.
        assertEquals("Title: News", (ValueSupplier(title, 0).invoke() as Caller).call(article))
        assertEquals("Title: News", (ValueSupplier(title, 1).invoke() as GetterDescriptor).get(article))
        assertEquals(12, (ValueSupplier(pages, 1).invoke() as GetterDescriptor).get(article))
    }

    @Test
    fun motionLabelOutlineIsRounded() {
        val label = MotionLabel(context)
        label.layout(0, 0, 200, 100)
        val outline = Outline()
        // Half of the shorter side, 100, is 50, and a round percent of 0.5 gives the expected
        // radius of 25; setRound then sets 8 directly, and the outline rect spans the full 200 by
        // 100 bounds.
        label.setRoundPercent(0.5f)
        label.outlineProvider.getOutline(label, outline)
        assertEquals(25f, outline.radius)
        label.setRound(8f)
        label.outlineProvider.getOutline(label, outline)
        assertEquals(8f, outline.radius)
        assertEquals(Rect(0, 0, 200, 100), Rect().also { outline.getRect(it) })
    }
}
