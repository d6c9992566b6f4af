/*
 * Opens the detail screen for copies of the server's posts and checks the shown fields and the
 * reported view. It also covers liking and unliking against the server, the comment popup with
 * replies and sending, related posts with banners that open their own detail, and like counts that
 * are missing or not numbers. open builds the screen from a server post, and text reads labels
 * anywhere in the window.
 */
package com.cyvilix.minecraft.ods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.cyvilix.minecraft.ods.api.AppPrefs;
import com.mosdminecraft.youngstermods.R;

import org.json.JSONObject;
import org.junit.Test;

import lib.app.base.model.ProductItem;

/** The post detail screen (JOBS rows 8 to 11) on the content stand-in's posts. */
public class ItemDetailTest extends AppTestBase {

    @Test
    public void detailShowsPostAndReportsView() throws Exception {
        int likes = server.post("2").getInt("post_like");
        int views = server.post("2").getInt("views");
        // Counts are read before opening, because the screen itself raises the view count on the
        // server.
        ItemDetailActivity activity = open("2");
        assertEquals("Dragon Mounts", text(activity, R.id.tvType));
        assertEquals("Hatch dragon eggs, raise the young dragons and ride them across the sky.", text(activity, R.id.tvDescription));
        assertEquals("Version: 1.20.10", text(activity, R.id.tvVersion));
        assertEquals("" + likes, text(activity, R.id.tvLike));
        assertEquals("" + views, text(activity, R.id.tvView));
        assertEquals("3104", text(activity, R.id.tvDownload));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDownload).getVisibility());
        // The view report is a POST whose JSON body carries pid 2; the server count rises by one
        // once it lands.
        waitFor(() -> server.post("2").optInt("views") == views + 1);
        assertTrue(server.requests().contains("POST http://content.example/api.php?postcount=view&pid=1 {\"postcount\":\"view\",\"pid\":\"2\"}"));

        // Post 3 shows no download button.
        assertEquals(View.GONE, open("3").findViewById(R.id.btnDownload).getVisibility());
    }

    @Test
    public void likeThenUnlike() throws Exception {
        int likes = server.post("2").getInt("post_like");
        ItemDetailActivity activity = open("2");
        View like = activity.findViewById(R.id.lnClickLike);
        // The label, text and background change at once on the click; the saved like and the
        // server count change later, hence the waits.
        like.performClick();
        assertEquals("" + (likes + 1), text(activity, R.id.tvLike));
        assertEquals("Liked!", text(activity, R.id.tvSetLike));
        assertEquals(R.drawable.custom_like, shadowOf(like.getBackground()).getCreatedFromResId());
        waitFor(() -> AppPrefs.isLiked("2", app));
        assertEquals(likes + 1, server.post("2").getInt("post_like"));

        like.performClick();
        assertEquals("" + likes, text(activity, R.id.tvLike));
        assertEquals("Like this", text(activity, R.id.tvSetLike));
        assertEquals(R.drawable.custom_unlike, shadowOf(like.getBackground()).getCreatedFromResId());
        waitFor(() -> !AppPrefs.isLiked("2", app));
        assertEquals(likes, server.post("2").getInt("post_like"));
    }

    @Test
    public void commentsWithRepliesAndSend() throws Exception {
        ItemDetailActivity activity = open("1");
        // The comment count reads 2 once the comments for post 1 have loaded.
        waitFor(() -> text(activity, R.id.tvComment).equals("2"));
        RecyclerView related = activity.findViewById(R.id.listItemSmall);
        waitFor(() -> related.getChildCount() == 10);
        activity.findViewById(R.id.lnComment).performClick();
        View popup = activity.popupWindow.getContentView();
        RecyclerView comments = popup.findViewById(R.id.rcView);
        waitFor(() -> comments.getChildCount() == 2);
        // The comment at position 1 is the one carrying a reply.
        View first = comments.getChildAt(1);
        assertEquals("Great map, finished it in two days!", text(first, R.id.tvContent));
        RecyclerView replies = first.findViewById(R.id.rcItemComment);
        waitFor(() -> replies.getChildCount() == 1);
        assertEquals("Where is the last chest?", text(replies.getChildAt(0), R.id.tvContentReply));

        EditText edit = popup.findViewById(R.id.edtCmt);
        View send = popup.findViewById(R.id.imgSendCmt);
        assertEquals(View.GONE, send.getVisibility());
        // Text of spaces alone shows the send button, but clicking it posts nothing: only one
        // savecomment request is made, for "Nice one".
        edit.setText("  ");
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        edit.setText("Nice one");
        send.performClick();
        waitFor(() -> text(activity, R.id.tvComment).equals("3"));
        // The new comment is shown at the top of the list.
        waitFor(() -> text(comments.getChildAt(0), R.id.tvContent).equals("Nice one"));
        assertEquals(1, server.requests().stream().filter(r -> r.contains("savecomment")).count());
    }

    @Test
    public void relatedPostsWithBannersOpenTheirDetail() throws Exception {
        ItemDetailActivity activity = open("1");
        RecyclerView related = activity.findViewById(R.id.listItemSmall);
        waitFor(() -> related.getChildCount() == 10);
        assertTrue(server.requests().contains("GET http://content.example/category.php?cat=5"));
        for (int i = 0; i < 10; i++) {
            assertTrue(text(related.getChildAt(i), R.id.tvName).startsWith("Featured Addon "));
            // Banners sit in related rows 1 and 4 only.
            assertEquals(i == 1 || i == 4, ((ViewGroup) related.getChildAt(i).findViewById(R.id.rlShowBanner)).getChildCount() > 0);
        }
        String name = text(related.getChildAt(2), R.id.tvName);
        related.getChildAt(2).performClick();
        // Opening a related post finishes this screen and starts a new detail screen for that
        // post.
        waitFor(activity::isFinishing);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(name, ((ProductItem) started.getParcelableExtra("data")).getString("name", ""));
    }

    @Test
    public void missingLikeCountsReadAsZero() throws Throwable {
        withBlankLikes(114, 123, () -> {
            // A like count of "x" reads as zero, so one like shows 1. Posts 114 to 123 are
            // blanked, so the related row's like label is empty.
            ItemDetailActivity activity = openDetail(new JSONObject(server.post("1").toString()).put("post_like", "x"));
            activity.findViewById(R.id.lnClickLike).performClick();
            assertEquals("1", text(activity, R.id.tvLike));
            RecyclerView related = activity.findViewById(R.id.listItemSmall);
            waitFor(() -> related.getChildCount() == 10);
            assertEquals("", text(related.getChildAt(0), R.id.tvLike));
        });
    }

    private ItemDetailActivity open(String pid) throws Exception {
        return openDetail(server.post(pid));
    }

    /**
     * Reads from the window's decor view, so a label anywhere in the window is found.
     */
    private static String text(ItemDetailActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
