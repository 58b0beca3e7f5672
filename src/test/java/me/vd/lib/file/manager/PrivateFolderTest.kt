/*
 * Tests the private folder: creating it with a PIN and email, locking after wrong PINs, moving
 * files in and out, keeping a row menu across recreation, and changing and recovering the PIN.
 * Each test calls FilesTestEnv.setUp with a device id, and serverPin reads the server's copy of
 * the PIN for that id. The local copy is read from MMKV under key_private_folder_pwd, and both
 * copies are compared with SignUtil.md5 of the PIN typed in.
 */
package me.vd.lib.file.manager

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import me.dt.libbase.mmkv.MMKVManager
import me.vd.lib.file.manager.eventbus.event.PrivateFolderEditState
import me.vd.lib.file.manager.manager.FileManager
import me.vd.lib.file.manager.manager.PrivateFolderManager
import me.vd.lib.file.manager.model.file.VideoModel
import me.vd.lib.file.manager.ui.activity.AddPrivateFileActivity
import me.vd.lib.file.manager.ui.activity.CreatePrivateFolderActivity
import me.vd.lib.file.manager.ui.activity.InputPinCodeActivity
import me.vd.lib.file.manager.ui.activity.ModifyPrivateFolderActivity
import me.vd.lib.file.manager.ui.activity.NewPrivateFolderActivity
import me.vd.lib.file.manager.ui.activity.RecoverPrivateFolderActivity
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import video.downloaderbrowser.app.util.SignUtil
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class PrivateFolderTest {

    /**
     * Asks the stub server for the folder info of a device; a Result of 1 yields data.password,
     * anything else null, so null means the server holds no PIN for that device.
     */
    private fun serverPin(device: String): String? {
        val body = URL(FilesTestEnv.server.baseUrl() + "privateFolder/info?deviceId=$device").readText()
        val json = JsonParser.parseString(body).asJsonObject
        return if (json.get("Result").asInt == 1) json.getAsJsonObject("data").get("password").asString else null
    }

    private fun mmkv() = MMKVManager.getInstance()

    @Test
    fun createWithMismatchedPinsIsRefused_matchingPinsOpenTheFolder() {
        FilesTestEnv.setUp("p1")
        // Clears the local PIN so the create screen starts from no stored folder.
        mmkv().put(null, "key_private_folder_pwd", "")
        val a = Robolectric.buildActivity(CreatePrivateFolderActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.et_password).setText("1234")
        a.findViewById<EditText>(R.id.et_password_again).setText("4321")
        a.findViewById<EditText>(R.id.et_email).setText("p1@example.com")
        a.findViewById<EditText>(R.id.et_email_again).setText("p1@example.com")
        val create = a.findViewById<TextView>(R.id.btn_create)
        // The button is already enabled with differing PINs, so the mismatch must be caught on
        // click.
        assertTrue(create.isEnabled)
        create.performClick()
        // A mismatch must show the error, start no activity and leave the server without a PIN.
        FilesTestEnv.waitFor("mismatch error") { a.findViewById<View>(R.id.tv_password_again_error).visibility == View.VISIBLE }
        assertNull(shadowOf(a).nextStartedActivity)
        assertNull(serverPin("p1"))

        a.findViewById<EditText>(R.id.et_password_again).setText("1234")
        create.performClick()
        FilesTestEnv.waitFor("private folder opened") { shadowOf(a).peekNextStartedActivity() != null }
        // Matching PINs open NewPrivateFolderActivity and store md5("1234") both on the server and
        // in MMKV.
        assertEquals(NewPrivateFolderActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertEquals(SignUtil.md5("1234"), serverPin("p1"))
        assertEquals(SignUtil.md5("1234"), mmkv().getString(null, "key_private_folder_pwd", ""))
    }

    @Test
    fun sixWrongPinsLockTheFolderForAMinute() {
        FilesTestEnv.setUp("p2")
        // Resets the error count and lock end time so no earlier run leaves the folder locked.
        mmkv().put(null, "key_private_folder_pwd_error_times", 0)
        mmkv().put(null, "key_private_folder_pwd_error_end_time", 0L)
        assertTrue(runBlocking { PrivateFolderManager.instant.createPrivateFolder("1234", "p2@example.com") })
        val a = Robolectric.buildActivity(InputPinCodeActivity::class.java).setup().get()
        val pin = a.findViewById<EditText>(R.id.et_pin)
        val wrong = a.findViewById<View>(R.id.tv_password_error)
        val locked = a.findViewById<View>(R.id.tv_password_error_too_much_time)
        val before = System.currentTimeMillis()
        // Each wrong entry must show the error and clearing the field must hide it; after the
        // sixth, a lock end time is stored.
        repeat(6) {
            pin.setText("0000")
            FilesTestEnv.waitFor("wrong PIN ${it + 1}") { wrong.visibility == View.VISIBLE }
            pin.setText("")
            assertEquals(View.GONE, wrong.visibility)
        }
        val end = mmkv().getLong(null, "key_private_folder_pwd_error_end_time", 0L)
        // The lock must end 60,000 ms after a moment between the test's start and now, that is one
        // minute after the sixth wrong entry.
        assertTrue(end in before + 60_000..System.currentTimeMillis() + 60_000)

        // Even the right PIN is refused while locked: the lock message shows and no activity
        // starts.
        pin.setText("1234")
        FilesTestEnv.waitFor("locked") { locked.visibility == View.VISIBLE }
        assertNull(shadowOf(a).nextStartedActivity)
        assertTrue(runBlocking { PrivateFolderManager.instant.checkPrivateFolderPasswordInErrorTime() })
    }

    @Test
    fun fileMovedInLeavesTheListAndComesBackOnMoveOut() {
        val app = FilesTestEnv.setUp("p3")
        assertTrue(runBlocking { PrivateFolderManager.instant.createPrivateFolder("1234", "p3@example.com") })
        val dir = File(app.filesDir, "download/video").apply { mkdirs() }
        val file = File(dir, "p3clip.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        val model = VideoModel().apply { mediaLocalPath = file.path; mediaName = file.name; mediaSize = file.length(); mediaCreateTime = 1L }
        FileManager.instance.addMediaFile(model)

        // runBlocking on Dispatchers.IO waits for the move to finish before the checks below.
        runBlocking(Dispatchers.IO) { PrivateFolderManager.instant.addPrivateFiles(listOf(model)) }
        // Moving in must leave the file in the same folder under its name without the extension
        // and take its path out of FileManager's video list.
        assertFalse(file.exists())
        assertTrue(File(dir, "p3clip").exists())
        assertTrue(FileManager.instance.listVideo.none { it.mediaLocalPath == file.path })

        val controller = Robolectric.buildActivity(NewPrivateFolderActivity::class.java).setup()
        val a = controller.get()
        val rv = { a.findViewById<View>(R.id.vp_private).findViewById<RecyclerView>(R.id.rv_file) }
        FilesTestEnv.waitFor("private list") { (rv()?.adapter?.itemCount ?: 0) > 0 }
        // Posting PrivateFolderEditState on the default EventBus is how this test enters edit mode
        // before select-all.
        EventBus.getDefault().post(PrivateFolderEditState())
        a.findViewById<View>(R.id.ll_select_all).performClick()
        val bar = a.findViewById<View>(R.id.ll_private_folder_bottom)
        // Inside the private folder the move action reads as move out and share is hidden.
        assertEquals(a.getString(R.string.files_move_out), bar.findViewById<TextView>(R.id.tv_move_file).text)
        assertEquals(View.GONE, bar.findViewById<View>(R.id.ll_share_file).visibility)
        bar.findViewById<View>(R.id.ll_move_file).performClick()
        // Moving out must bring back the .mp4, remove the extensionless copy and put the path back
        // in the video list.
        FilesTestEnv.waitFor("file moved out") { file.exists() }
        assertFalse(File(dir, "p3clip").exists())
        assertTrue(FileManager.instance.listVideo.any { it.mediaLocalPath == file.path })
        FilesTestEnv.waitFor("private list emptied") { rv()?.adapter?.itemCount == 0 }
        // Opens the add-file screen with the intent the button started and runs it through to
        // destroy, then ends the folder screen the same way.
        a.findViewById<View>(R.id.iv_add_new_file).performClick()
        Robolectric.buildActivity(AddPrivateFileActivity::class.java, shadowOf(a).nextStartedActivity).setup().pause().stop().destroy()
        controller.pause().stop().destroy()
    }

    /** A row menu open when the screen is recreated, as on rotation, is rebuilt on the new screen. */
    @Test
    fun rowMenuOutlivesScreenRecreation() {
        val app = FilesTestEnv.setUp("p4")
        runBlocking { PrivateFolderManager.instant.createPrivateFolder("1234", "p4@example.com") }
        // Creates the folder and a 2048-byte file of zeros.
        val file = File(app.filesDir, "download/video/p4clip.mp4").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(2048)) }
        val model = VideoModel().apply { mediaLocalPath = file.path; mediaName = file.name; mediaSize = file.length(); mediaCreateTime = 1L }
        runBlocking(Dispatchers.IO) { PrivateFolderManager.instant.addPrivateFiles(listOf(model)) }
        val controller = Robolectric.buildActivity(NewPrivateFolderActivity::class.java).setup()
        val rv = controller.get().findViewById<View>(R.id.vp_private).findViewById<RecyclerView>(R.id.rv_file)
        FilesTestEnv.waitFor("private list") { rv.findViewHolderForAdapterPosition(0) != null }
        // Opens row 0's menu, then recreate() rebuilds the activity; the menu tagged
        // private_file_folder_menu must be showing on the new instance.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.ivMenuMore).performClick()
        val a = controller.recreate().get()
        FilesTestEnv.waitFor("menu restored") { (a.supportFragmentManager.findFragmentByTag("private_file_folder_menu") as DialogFragment?)?.dialog?.isShowing == true }
        controller.pause().stop().destroy()
    }

    @Test
    fun changePinThenRecoverItByEmail() {
        FilesTestEnv.setUp("p4")
        runBlocking { PrivateFolderManager.instant.createPrivateFolder("1234", "p4@example.com") }
        val m = Robolectric.buildActivity(ModifyPrivateFolderActivity::class.java).setup().get()
        m.findViewById<EditText>(R.id.et_current_password).setText("1234")
        m.findViewById<EditText>(R.id.et_password).setText("5678")
        m.findViewById<EditText>(R.id.et_password_again).setText("5678")
        m.findViewById<View>(R.id.btn_confirm).performClick()
        // Waits for both the server PIN and a shown dialog, then checks that MMKV holds the same
        // digest.
        FilesTestEnv.waitFor("PIN changed") { serverPin("p4") == SignUtil.md5("5678") && ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals(SignUtil.md5("5678"), mmkv().getString(null, "key_private_folder_pwd", ""))

        // With the local PIN cleared, the wait below can only pass once recovery by email has
        // written md5("5678") back.
        mmkv().put(null, "key_private_folder_pwd", "")
        val r = Robolectric.buildActivity(RecoverPrivateFolderActivity::class.java).setup().get()
        r.findViewById<EditText>(R.id.et_email).setText("p4@example.com")
        r.findViewById<View>(R.id.btn_recover).performClick()
        FilesTestEnv.waitFor("PIN recovered") { mmkv().getString(null, "key_private_folder_pwd", "") == SignUtil.md5("5678") }
    }
}
