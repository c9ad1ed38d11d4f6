/*
 * Exercises SavedNewsHelper against the test application's SQLite database: storing and reading
 * back, marking read, deleting, a save that fails, and what a schema version change does to stored
 * rows.
 */
package com.veldenia.readitlater.dbhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.veldenia.readitlater.models.NewsModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedNewsHelperTest {

    private final SavedNewsHelper helper = new SavedNewsHelper(RuntimeEnvironment.getApplication());

    private NewsModel model(String title, String dateAdded) {
        NewsModel model = new NewsModel();
        model.setTitle(title);
        model.setUrl("https://example.com/" + title);
        // Every model gets timeSpan 1000, so the later save coming back first in the first test is
        // not decided by timeSpan.
        model.setTimeSpan(1000);
        model.setDateAdded(dateAdded);
        model.setDescription("About " + title);
        return model;
    }

    @Test
    public void savedItemsReadBackMarkReadAndDelete() {
        NewsModel first = helper.Save(model("first", "01/02/2026 10:00"));
        NewsModel second = helper.Save(model("second", "01/02/2026 11:00"));

        ArrayList<NewsModel> saved = helper.GetSavedNews();
        assertEquals(2, saved.size());
        assertEquals(second.getId(), saved.get(0).getId());
        assertEquals("About second", saved.get(0).getDescription());

        assertTrue(helper.SetAsRead(first));
        assertTrue(helper.GetSavedNew(first.getId()).isRead());
        assertFalse(helper.GetSavedNew(second.getId()).isRead());

        assertTrue(helper.Delete(first));
        assertNull(helper.GetSavedNew(first.getId()));
        assertEquals(1, helper.GetSavedNews().size());
    }

    @Test
    public void failedSaveGivesIdMinusOneAndUnknownIdsAreNotFound() {
        // A null dateAdded makes the insert fail; Save then gives id -1, nothing is stored, and
        // SetAsRead on that model returns false.
        NewsModel failed = helper.Save(model("undated", null));
        assertEquals(-1, failed.getId());
        assertEquals(0, helper.GetSavedNews().size());
        assertFalse(helper.SetAsRead(failed));
        // 42 is an id no test stored.
        assertNull(helper.GetSavedNew(42));
    }

    @Test
    public void versionChangeDropsAndRecreatesTheTable() {
        helper.Save(model("kept until upgrade", "01/02/2026 10:00"));
        SQLiteDatabase db = new SQLiteHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Lowering the stored version by one makes the next open through the helper see an older
        // schema; the row saved before is then gone and the recreated table takes new rows with
        // positive ids.
        db.setVersion(SQLiteHelper.DATABASE_VERSION - 1);
        db.close();

        assertEquals(0, helper.GetSavedNews().size());
        assertTrue(helper.Save(model("after upgrade", "01/02/2026 10:00")).getId() > 0);
    }
}
