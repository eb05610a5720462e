/*
 * Helpers for the job tests that read a screen as text. text walks a view tree depth first and
 * joins the text of every visible TextView with "|", laying out RecyclerViews first so their rows
 * exist. screen searches Home's fragment managers, nested children included, and waits for a
 * fragment of a given type. await waits until a view's text contains a string; all waiting goes
 * through Stub.await.
 */
package com.syvitra.fragments.Promotions;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syvitra.Stub;

/** Test support of these jobs: the texts a view shows, with its lists laid out as a screen would. */
public final class Shown {

    private Shown() {
    }

    /** The visible texts under a view, joined by "|"; lists are laid out first. */
    public static String text(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree, so hidden
        // texts never appear.
        if (v.getVisibility() != View.VISIBLE) return;
        // A RecyclerView has no row views until laid out, so it is laid out before its children
        // are walked.
        if (v instanceof RecyclerView) layout(v);
        // Any TextView, including its subclasses, adds its text and then "|": a title "A" above a
        // body "B" gives "A|B|".
        if (v instanceof TextView) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    public static void layout(View v) {
        // Exact 1080 by 4000 px: rows that fit in that height are created and bound, and later
        // rows are not.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 4000);
    }

    /** The screen of that type Home holds (waits for it). */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T screen(FragmentActivity home, Class<T> type) {
        // The fragment is found again after the wait and returned cast to T.
        Stub.await(() -> find(home.getSupportFragmentManager(), type) != null);
        return (T) find(home.getSupportFragmentManager(), type);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return f;
            // Only added fragments are searched for children; the search is depth first, checking
            // each parent before its children.
            Fragment inner = f.isAdded() ? find(f.getChildFragmentManager(), type) : null;
            if (inner != null) return inner;
        }
        // Null means no fragment of that type anywhere under this manager.
        return null;
    }

    /** Waits until the view shows the text. */
    public static void await(View v, String text) {
        Stub.await(() -> text(v).contains(text));
    }
}
