/*
 * Tests the resources module from HomeActivity. A menu item titled "Resources" starts
 * FilesActivity, whose list comes from the server; clicking a row downloads that file and starts a
 * view intent. FilesHelper.storeFiles replaces the stored list, and home's file preview block
 * opens the library. Activities are built by hand from the intents that StandIn.nextStarted hands
 * back.
 */
package com.drarifen.universal.dev2018.modules.resources

import android.content.Intent
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drarifen.universal.R
import com.drarifen.universal.dev2018.StandIn
import com.drarifen.universal.dev2018.activities.HomeActivity
import com.drarifen.universal.dev2018.adapters.files.SabianFileItem
import com.drarifen.universal.dev2018.adapters.files.SabianFilePreviewCollection
import com.drarifen.universal.dev2018.modules.ModuleFlow
import com.drarifen.universal.dev2018.modules.resources.activities.FilesActivity
import com.drarifen.universal.dev2018.modules.resources.helpers.FilesHelper
import com.drarifen.universal.dev2018.modules.resources.structures.FilesModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenu

/** The resources module as the agent reaches it: home's menu "Resources", the library, a download; home's files block. */
@RunWith(RobolectricTestRunner::class)
class FilesTest {

    private fun home(): HomeActivity = Robolectric.buildActivity(HomeActivity::class.java, StandIn.logIn()).setup().get()

    /**
     * Finds the item by its title after home inflates a fresh menu; first throws if no item has
     * that title.
     */
    private fun menuItem(home: HomeActivity, title: String): MenuItem {
        val menu = RoboMenu(home)
        home.onCreateOptionsMenu(menu)
        return (0 until menu.size()).map { menu.getItem(it) }.first { it.title == title }
    }

    @Test
    fun theLibraryListsTheStandInsFilesAndOpensOneAfterDownloadingIt() {
        StandIn.app()
        val home = home()
        home.onOptionsItemSelected(menuItem(home, "Resources"))
        val intent = StandIn.nextStarted()
        assertEquals(FilesActivity::class.java.name, intent.component?.className)

        val files = Robolectric.buildActivity(FilesActivity::class.java, intent).setup().get()
        // Exactly two files must be loaded before a row is looked up.
        StandIn.waitFor("the file list") { files.fileList.size == 2 }
        val list = files.findViewById<RecyclerView>(R.id.rcl_ToyotaFilesList)
        // Zero specs measure the list unconstrained, and the 1000 by 2000 layout attaches the
        // rows. findViewHolderForAdapterPosition returns null for a row that is not attached,
        // hence the non-null assertion.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The position is looked up by file name, so the order of the list does not matter.
        val row = list.findViewHolderForAdapterPosition(files.fileList.indexOfFirst { (it as SabianFileItem).fileName == "price-list.txt" })!!
        row.itemView.findViewById<View>(R.id.ll_HolderFileListItemContainer).performClick()

        // The intent started after the click must be a view intent, and the stored file's text
        // shows that the download wrote it.
        val view = StandIn.nextStarted()
        assertEquals(Intent.ACTION_VIEW, view.action)
        val stored = Resources.Files.getFiles(files)!!.files.first { it.fileName == "price-list.txt" }
        assertTrue(stored.getFile(files).readText().startsWith("Price list"))
    }

    @Test
    fun aFileListWithNoneOfTheStoredFilesReplacesThemWhole() {
        val app = StandIn.app()
        FilesHelper.init(app)
        // Builds a file list holding one PDF item with the given id.
        val list = { id: Long -> FilesModel().apply { files = arrayOf(SabianFileItem(id, "http://127.0.0.1/$id.pdf", SabianFileItem.Type.PDF)) } }
        FilesHelper.storeFiles(list(1))
        FilesHelper.storeFiles(list(2))
        // The second list shares no id with the first, so only id 2 remains: the stored files are
        // replaced rather than merged.
        assertEquals(listOf(2L), Resources.Files.getFiles(app)!!.files.map { it.ID })
    }

    @Test
    fun homeShowsTheFilesBlockWhoseMoreOpensTheLibrary() {
        val home = ModuleFlow.home { true }
        StandIn.waitFor("the files block") { home.content.any { it is SabianFilePreviewCollection } }
        val block = home.content.first { it is SabianFilePreviewCollection } as SabianFilePreviewCollection
        // Sorting the names makes the check independent of the block's order.
        assertEquals(listOf("field-guide.txt", "price-list.txt"), block.previews.map { it.fileName }.sorted())
        // Calling the listener directly does what a tap on the block's "more" control would.
        block.onMoreClickListener.onMoreClick(block)
        assertEquals(FilesActivity::class.java.name, StandIn.nextStarted().component?.className)
    }
}
