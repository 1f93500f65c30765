/*
 * Robolectric test of ArticleDao draft storage. insertArticle returns the row id, and the pictures
 * are stored under that id. A second row is inserted with server article id 42 so it can be found
 * by that id. The first draft is then updated, its pictures replaced, and both deleted. One row
 * must remain in the end.
 */
package com.lanneria.athit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanneria.athit.model.entity.ArticleMeta;
import com.lanneria.athit.model.entity.PublishPicAreaEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;

/** Drafts as PublishActivity and DraftsFragment keep them: the row, its pictures under the row's _id. */
@RunWith(RobolectricTestRunner.class)
public class ArticleDaoTest {

    /**
     * Builds a picture entity with the local path, remote URL and upload flag given; either path
     * may be null.
     */
    private static PublishPicAreaEntity pic(String nativeUrl, String url, int flag) {
        PublishPicAreaEntity p = new PublishPicAreaEntity();
        p.setPic_native_url(nativeUrl);
        p.setPic_url(url);
        p.setUpload_flag(flag);
        return p;
    }

    @Test
    public void draftWithPicturesIsKeptUpdatedAndDeleted() {
        ArticleDao dao = new ArticleDao(RuntimeEnvironment.getApplication());
        LinkedHashMap<String, PublishPicAreaEntity> pics = new LinkedHashMap<>();
        pics.put("/sdcard/a.jpg", pic("/sdcard/a.jpg", null, 0));
        pics.put("http://img.example/b.jpg", pic(null, "http://img.example/b.jpg", 1));
        // The first argument is the server article id, 0 here and 42 for the other row. 7 and the
        // circle name come back as circle id and circle name, and the last argument comes back as
        // allowComment.
        int rank = dao.insertArticle(0, "标题", "正文", 1000000000000L, 7, "摄影圈", 0, 1);
        dao.insertPictures(rank, pics);
        // Inserted later with the current time, so only the update below can put the first draft
        // back at the top of the list.
        int other = dao.insertArticle(42, "另一篇", "", System.currentTimeMillis(), 7, "摄影圈", 1, 1);

        ArticleMeta draft = dao.getArticle(rank);
        assertEquals(Arrays.asList("标题", "正文", 7, "摄影圈", 1),
                Arrays.asList(draft.getTitle(), draft.getContent(), draft.getCircleId(), draft.getCircleName(), draft.getAllowComment()));
        // in order, keyed by the local path, else the remote URL
        assertEquals(new ArrayList<>(pics.keySet()), new ArrayList<>(dao.getPictures(rank).keySet()));
        // The upload flag survives the round trip for the picture stored with flag 1.
        assertEquals(1, dao.getPictures(rank).get("http://img.example/b.jpg").getUpload_flag());
        // The other row is found by its server article id 42.
        assertEquals(other, dao.findIdByArticleId(42));

        // saving again replaces text and pictures, and moves the draft to the top of the list
        draft.setTitle("新标题");
        // Text and pictures are saved by separate calls; the pictures are replaced as a whole, so
        // dropping a.jpg from the map removes it.
        dao.updateArticle(rank, draft);
        pics.remove("/sdcard/a.jpg");
        dao.replacePictures(rank, pics);
        assertEquals("新标题", dao.getAllArticles().get(0).getTitle());
        assertEquals(Collections.singletonList("http://img.example/b.jpg"), new ArrayList<>(dao.getPictures(rank).keySet()));

        // The row and its pictures are deleted by separate calls, and the test checks both.
        dao.deleteArticle(rank);
        dao.deletePicturesByArticleId(rank);
        // findIdById answers 0 when no row has that id.
        assertEquals(0, dao.findIdById(rank));
        assertTrue(dao.getPictures(rank).isEmpty());
        // Only the row with article id 42 is left.
        assertEquals(1, dao.getAllArticles().size());
    }
}
