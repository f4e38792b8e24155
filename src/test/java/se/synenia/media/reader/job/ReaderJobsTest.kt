/*
 * Runs the reader's fetch jobs against a local ReaderApiServer, pointing RepositoryFactory at it
 * before each test and detaching it afterwards. Jobs are subclassed or given lambdas that record
 * every callback in thread-safe lists. They are then run either inline or on a plain Thread, with
 * Await polling until the expected callbacks arrive. Each test first seeds StorageUtils files,
 * template records or server answers, then checks what the job delivered, stored and reported.
 * goOffline changes connectivity for the rest of a test, so the offline cases come last.
 */
package se.synenia.media.reader.job

import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.os.Looper
import com.oblera.pulse.tracker.Await
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import se.synenia.media.reader.database.IssueInfoCache
import se.synenia.media.reader.database.TemplateInfoDataSource
import se.synenia.media.reader.event.AccessDeniedEvent
import se.synenia.media.reader.event.ApiTokenNotValidEvent
import se.synenia.media.reader.event.SubscriptionRequiredEvent
import se.synenia.media.reader.event.TrialPeriodExpiredEvent
import se.synenia.media.reader.model.IssueProgressRecord
import se.synenia.media.reader.thread.EventBus
import se.synenia.media.reader.titlemanager.TitleManagerImpl
import se.synenia.media.reader.utils.RepositoryFactory
import se.synenia.media.reader.utils.StorageUtils
import se.synenia.prenly.domain.model.HttpError
import se.synenia.prenly.domain.model.Issue
import se.synenia.prenly.domain.model.IssueIdentifier
import se.synenia.prenly.domain.model.Media
import se.synenia.prenly.domain.model.Title
import se.synenia.prenly.domain.model.TitleGroup
import servers.ReaderApiServer

@RunWith(RobolectricTestRunner::class)
class ReaderJobsTest {
    private val application = RuntimeEnvironment.getApplication()
    private val server = ReaderApiServer()
    private val titles = """[{"id":1,"name":"Daily"},{"id":2,"name":"Weekly","preselectedInArchive":true}]"""
    /**
     * Group 8 lists a title ID that is not among the titles passed to the jobs, which exercises
     * the filtering checked below.
     */
    private val groups = """[{"id":7,"name":"News","titleIds":[1]},{"id":8,"name":"Other","titleIds":[3]}]"""

    @Before
    fun pointAtServer() {
        // Every repository created during the test talks to this server; resetting the URL
        // afterwards keeps it from leaking into the next test.
        RepositoryFactory.apiUrl = server.url()
    }

    @After
    fun closeServer() {
        RepositoryFactory.apiUrl = null
        server.close()
    }

    /**
     * Clearing the active network info makes the connectivity check report no network.
     */
    private fun goOffline() = shadowOf(application.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * Encodes a blank RGB image of the given size as PNG bytes with ImageIO, so thumbnails have
     * real dimensions to decode and scale.
     */
    private fun png(width: Int, height: Int) = ByteArrayOutputStream().also {
        ImageIO.write(java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    /**
     * Records each callback in copy-on-write lists because the job may call back from its own
     * thread while the test reads them; offlineOnMain notes which looper delivered the stored
     * titles.
     */
    private class TitlesResult(forceOnline: Boolean) : FetchTitlesJob(forceOnline, false) {
        val offline = CopyOnWriteArrayList<List<Title>>()
        val online = CopyOnWriteArrayList<List<Title>>()
        val errors = CopyOnWriteArrayList<Throwable>()
        var offlineOnMain = false
        override fun onFetchedOffline(titles: List<Title>) {
            offlineOnMain = Looper.myLooper() == Looper.getMainLooper()
            offline.add(titles)
        }
        override fun onFetchedOnline(titles: List<Title>) { online.add(titles) }
        override fun onError(error: Throwable) { errors.add(error) }
    }

    @Test
    fun titlesComeFromStorageThenFromTheApi() {
        // Storage holds only Daily while the server has Daily and Weekly, so offline and online
        // results can be told apart.
        StorageUtils.titlesFile.writeText("""[{"id":1,"name":"Daily"}]""")
        server.setResult("titles", titles)
        application.getSharedPreferences(TitleManagerImpl.PREFERENCES, 0).edit().putInt(TitleManagerImpl.SELECTED_TITLE_ID, 2).commit()
        val job = TitlesResult(false)
        Thread(job).start()
        Await.until("online titles") { job.online.isNotEmpty() }
        assertEquals(listOf("Daily"), job.offline.single().map { it.name })
        // The job was started on a background thread, yet the stored titles must arrive on the
        // main looper.
        assertTrue(job.offlineOnMain)
        assertEquals(listOf(1, 2), job.online.single().map { it.id })
        // The online answer is written back to the titles file exactly as received.
        assertEquals(titles, StorageUtils.loadTitlesList())

        // With forceOnline the stored list is skipped. Robolectric runs the test on the main
        // looper thread, and the request count staying at one shows this inline run sent no titles
        // request.
        val onMain = TitlesResult(true)
        onMain.run()
        assertTrue(onMain.offline.isEmpty())
        assertEquals(1, server.calls("titles"))

        // The -32001 error must surface as AccessDeniedError, and the job still delivers an empty
        // online list alongside onError.
        server.setError("titles", -32001, "denied")
        val failing = TitlesResult(true)
        Thread(failing).start()
        Await.until("error") { failing.errors.isNotEmpty() && failing.online.isNotEmpty() }
        assertTrue(failing.errors.single() is HttpError.AccessDeniedError)
        assertEquals(emptyList<Title>(), failing.online.single())

        goOffline()
        // With no network and an unreadable titles file, the job reports an error and still
        // completes with an empty online list.
        StorageUtils.titlesFile.writeText("not json")
        val offline = TitlesResult(false)
        Thread(offline).start()
        Await.until("offline") { offline.online.isNotEmpty() && offline.errors.isNotEmpty() }
        assertEquals(emptyList<Title>(), offline.online.single())
    }

    /**
     * Runs a group job inline and returns its offline and online deliveries. The lists are
     * synchronized because deliveries may arrive on another thread after run returns, which is why
     * callers Await.
     */
    private fun groupsJob(titles: List<Title>?, mode: FetchTitleGroupsJob.Mode): Pair<MutableList<List<TitleGroup>>, MutableList<List<TitleGroup>>> {
        val offline = Collections.synchronizedList(mutableListOf<List<TitleGroup>>())
        val online = Collections.synchronizedList(mutableListOf<List<TitleGroup>>())
        object : FetchTitleGroupsJob(titles, mode) {
            override fun onFetchedOffline(groups: List<TitleGroup>) { offline.add(groups) }
            override fun onFetchedOnline(groups: List<TitleGroup>) { online.add(groups) }
            override fun onError(error: Throwable) = Unit
        }.run()
        return offline to online
    }

    @Test
    fun titleGroupsInEachMode() {
        val daily = listOf(Title(1, "Daily"))
        server.setResult("titleGroups", groups)
        // Online, group 8 is dropped because its only title, 3, is not in the list, and group 7's
        // title IDs are resolved to the given Title objects.
        val (_, onlineOnly) = groupsJob(daily, FetchTitleGroupsJob.Mode.onlineOnly)
        Await.until("online groups") { onlineOnly.isNotEmpty() }
        assertEquals(listOf(7), onlineOnly.single().map { it.id })
        assertEquals(daily, onlineOnly.single().single().titles)
        assertEquals(groups, StorageUtils.loadTitleGroupList())

        // Offline reads the groups file that the online run just wrote; with null titles no
        // filtering happens, so both groups come back.
        val (offline, _) = groupsJob(daily, FetchTitleGroupsJob.Mode.offlineOnly)
        Await.until("offline groups") { offline.isNotEmpty() }
        val (withoutTitles, _) = groupsJob(null, FetchTitleGroupsJob.Mode.offlineOnly)
        Await.until("groups without titles") { withoutTitles.isNotEmpty() }
        assertEquals(listOf(7, 8), withoutTitles.single().map { it.id })

        // tryOfflineElseOnline finds the stored groups and never goes online, while all delivers
        // both ways. The count of two is the onlineOnly run plus the all run.
        val (stored, skipped) = groupsJob(daily, FetchTitleGroupsJob.Mode.tryOfflineElseOnline)
        val (both, bothOnline) = groupsJob(daily, FetchTitleGroupsJob.Mode.all)
        Await.until("all mode") { stored.isNotEmpty() && both.isNotEmpty() && bothOnline.isNotEmpty() }
        assertTrue(skipped.isEmpty())
        assertEquals(2, server.calls("titleGroups"))

        // An ID that is not a number makes parsing fail, and the job still delivers an empty
        // online list.
        server.setResult("titleGroups", """[{"id":"x"}]""")
        val (_, malformed) = groupsJob(daily, FetchTitleGroupsJob.Mode.onlineOnly)
        Await.until("malformed groups") { malformed.isNotEmpty() }
        assertEquals(emptyList<TitleGroup>(), malformed.single())
    }

    /**
     * The issue uses the templates front and back. The info below has %s placeholders, filled with
     * the server URL so that download URLs point at the local server.
     */
    private val issue = Issue(5, "i1", "Monday", templateNames = listOf("front", "back"))
    private val templateInfo = """[
        {"titleId":5,"name":"front","checksum":"c1","lastModified":"2026-01-01T00:00:00Z","url":"%sfiles/front"},
        {"titleId":5,"name":"back","checksum":"c3","lastModified":"2026-03-01T00:00:00Z","url":"%sfiles/back"}]"""

    /**
     * Holds the callbacks of one template job: successes collect the success argument and failures
     * collect the reported integer codes. Each run gets a fresh progress record unless one is
     * passed.
     */
    private inner class TemplatesRun(val progress: IssueProgressRecord = IssueProgressRecord()) {
        val successes = CopyOnWriteArrayList<Any?>()
        val failures = CopyOnWriteArrayList<Int>()
        val job = FetchTemplatesJob(issue, progress, {}, { successes.add(it) }, { failures.add(it) }, false)
    }

    @Test
    fun templatesAreMergedStoredAndDownloaded() {
        // front is already stored with the same checksum and its file, while back is stored as c2
        // with an older time than the server's c3, so only back should be downloaded.
        server.setResult("templateInfo", templateInfo.format(server.url(), server.url()))
        val stored = se.synenia.prenly.domain.model.TemplateInfo(5, "front", "c1", java.time.Instant.parse("2026-01-01T00:00:00Z"), "")
        val older = se.synenia.prenly.domain.model.TemplateInfo(5, "back", "c2", java.time.Instant.parse("2026-02-01T00:00:00Z"), "")
        TemplateInfoDataSource.addTemplateInfoCollection(listOf(stored, older))
        File(StorageUtils.templateFolder(5, "c1").apply { mkdirs() }, "front").writeText("old")
        server.setFile("files/back", "template".toByteArray())

        val run = TemplatesRun()
        assertTrue(run.job.toString().startsWith("FetchTemplatesJob"))
        run.job.run()
        // Success is reported once, with a null argument, after both the info and data steps are
        // marked in the progress record.
        assertEquals(listOf(null), run.successes)
        assertTrue(run.progress.isTemplateInfoFetched(issue.identifier) && run.progress.isTemplateDataFetched(issue.identifier))
        // The new file goes into the folder named by the new checksum, and the stored record moves
        // to c3 and is flagged as a new version.
        assertEquals("template", File(StorageUtils.templateFolder(5, "c3"), "back").readText())
        val back = TemplateInfoDataSource.getTemplateInfoList(5).single { it.name == "back" }
        assertEquals("c3", back.checksum)
        assertTrue(back.hasNewVersion)

        val missingFile = TemplatesRun()
        // Removing the c3 folder and pointing back's URL at a path the server lacks makes the
        // download fail with code -1 and marks the issue's cached info as failed.
        StorageUtils.templateFolder(5, "c3").deleteRecursively()
        server.setResult("templateInfo", templateInfo.format(server.url(), server.url() + "missing/"))
        missingFile.job.run()
        assertEquals(listOf(-1), missingFile.failures)
        assertTrue(IssueInfoCache.get(issue.identifier)!!.failedRequest)

        // Offline the job still reports success and marks the info step as fetched.
        goOffline()
        val offline = TemplatesRun()
        offline.job.run()
        assertEquals(listOf(null), offline.successes)
        assertTrue(offline.progress.isTemplateInfoFetched(issue.identifier))
    }

    /**
     * Wraps a thumbnail job bounded to 100 by 50 by default; delivered bitmaps are recorded with
     * their ID, and onFailed sets a flag.
     */
    private inner class ThumbnailRun(media: Media, width: Int = 100, height: Int = 50) {
        val bitmaps = CopyOnWriteArrayList<Pair<String, Bitmap>>()
        var failed = false
        val job = object : FetchThumbnailJob(issue.identifier, width, height, { id, bitmap -> bitmaps.add(id to bitmap) }, media) {
            override fun onFailed() { failed = true }
        }
    }

    @Test
    fun thumbnailsAreFoundOrDownloadedAndScaledToTheBounds() {
        val stored = Media("m1", "image/png", 0, "t1")
        // A 400 by 400 thumbnail already on disk is decoded locally and delivered 100 wide under
        // the thumbnail ID t1.
        StorageUtils.thumbnailFile(issue.identifier, stored).apply { parentFile!!.mkdirs() }.writeBytes(png(400, 400))
        val local = ThumbnailRun(stored)
        local.job.run()
        assertEquals("t1", local.bitmaps.single().first)
        assertEquals(100, local.bitmaps.single().second.width)

        val remote = Media("m2", "image/png", 0, "t2")
        // The 200 by 100 download halves exactly into the 100 by 50 bounds.
        server.setFile("media/5/i1/t2", png(200, 100))
        val downloaded = ThumbnailRun(remote)
        downloaded.job.run()
        Await.until("downloaded thumbnail") { downloaded.bitmaps.isNotEmpty() }
        assertEquals(100, downloaded.bitmaps.single().second.width)

        val stopped = ThumbnailRun(stored)
        // Stopping before run makes the job fail without delivering anything.
        stopped.job.stop()
        stopped.job.run()
        assertTrue(stopped.failed)

        val missing = ThumbnailRun(Media("m4", "image/png", 0, "t4"))
        missing.job.run()
        // The host's BitmapFactory decodes a missing file to a placeholder, where a device fails.
        Await.until("missing thumbnail") { missing.failed || missing.bitmaps.isNotEmpty() }
        val downloading = ThumbnailRun(Media("m5", "image/png", 0, "t5"))
        downloading.job.run()
        downloading.job.stop()
        // Stopping while a download is in flight must also stop the inner download job, which is
        // read here through reflection.
        assertTrue((FetchThumbnailJob::class.java.getDeclaredField("downloadJob").apply { isAccessible = true }.get(downloading.job) as Job).mStopped)

        goOffline()
        // With no file and no network, the job fails and delivers nothing.
        val offline = ThumbnailRun(Media("m3", "image/png", 0, "t3"))
        offline.job.run()
        assertTrue(offline.failed && offline.bitmaps.isEmpty())
    }

    @Test
    fun issueFailuresAreRecordedAndAnnounced() {
        val events = CopyOnWriteArrayList<Any>()
        // The listener records every event posted during the test, in order.
        EventBus.getDefault().register { events.add(it) }
        val run = TemplatesRun()
        val errors = listOf(java.io.IOException("io"), HttpError.AccessDeniedError("denied"), HttpError.ValidationFailedError("invalid"),
            HttpError.TrialPeriodExpired("trial"), HttpError.SubscriptionRequired("pay"), HttpError.InvalidAuthTokenError("token"),
            HttpError.ServerUnreachableError(java.io.IOException("down")))
        // None of these errors asks for a rerun; each reports a failure, -1 for all but
        // ServerUnreachableError, which reports 31414.
        errors.forEach { assertFalse(run.job.shouldReRunOnThrowable(it)) }
        assertEquals(listOf(-1, -1, -1, -1, -1, -1, 31414), run.failures)
        assertTrue(IssueInfoCache.get(issue.identifier)!!.failedRequest)
        // Seven errors post five events: IOException and ServerUnreachableError post none, and
        // ValidationFailedError posts AccessDeniedEvent just as AccessDeniedError does.
        assertEquals(listOf(AccessDeniedEvent::class, AccessDeniedEvent::class, TrialPeriodExpiredEvent::class,
            SubscriptionRequiredEvent::class, ApiTokenNotValidEvent::class), events.map { it::class })

        val later = CopyOnWriteArrayList<Any>()
        EventBus.getDefault().register { later.add(it) }
        // A listener registered afterwards still receives the trial, subscription and token events
        // but not AccessDeniedEvent, so only those three are kept for later subscribers.
        assertEquals(setOf(TrialPeriodExpiredEvent::class, SubscriptionRequiredEvent::class, ApiTokenNotValidEvent::class),
            later.map { it::class }.toSet())

        server.setResult("templateInfo", templateInfo.format(server.url(), server.url()))
        val stopped = TemplatesRun()
        // A job stopped before running calls neither callback.
        stopped.job.stop()
        stopped.job.run()
        assertTrue(stopped.failures.isEmpty() && stopped.successes.isEmpty())
        // InterruptedException reports no failure, so the count stays at seven.
        assertFalse(run.job.shouldReRunOnThrowable(InterruptedException()))
        assertEquals(7, run.failures.size)

        server.setError("templateInfo", -32603, "internal")
        // A -32603 answer from the repository reports -1 but posts no event.
        assertFalse(run.job.shouldReRunOnThrowable(RepositoryFactory.obtainRepo().requestTemplateInfo(issue.identifier, listOf("front")).error!!))
        assertEquals(-1, run.failures.last())
        assertEquals(5, events.size)
    }
}
