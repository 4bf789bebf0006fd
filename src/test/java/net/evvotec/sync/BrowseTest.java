package net.evvotec.sync;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.ui.MainActivity;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class BrowseTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        server.putFile("/ann/filesync/alpha.txt", "hello".getBytes());
        server.putFile("/ann/filesync/Projects/plan.txt", "plan".getBytes());
        server.putFolder("/ann/filesync/Projects/Empty");
        server.putFile("/ann/documents/report.pdf", "report".getBytes());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void dump(MainActivity main, String what) {
        ListView list = main.findViewById(R.id.structure_list);
        StringBuilder b = new StringBuilder(what + ": ");
        if (list == null) { System.out.println(b + "no list"); return; }
        TextView e = main.findViewById(R.id.empty_structure_text_label);
        b.append("{nav " + main.getNavigator().getCurrentFragmentId() + " " + main.getNavigator().getLastDrawerItem() + " path " + main.getNavigator().getCurrentFolderPath()
            + " frag " + main.getSupportFragmentManager().findFragmentById(R.id.content_frame) + " listvis " + list.isShown() + " adapter " + (list.getAdapter() == null ? -1 : list.getAdapter().getCount())
            + " empty " + (e == null ? null : e.isShown() + " " + e.getText()) + "} ");
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.structure_element_name);
            TextView s = list.getChildAt(i).findViewById(R.id.structure_element_info);
            b.append(n.getText()).append(" [").append(s.getVisibility() == 0 ? s.getText() : "-").append("] ");
        }
        System.out.println(b);
    }

    static String rootInfo(android.app.Activity a) {
        Object r = a.getWindow().getDecorView().getViewRootImpl();
        if (r == null) return "null";
        StringBuilder b = new StringBuilder();
        for (String f : new String[]{"mAppVisible", "mStopped", "mTraversalScheduled", "mFirst", "mIsDrawing", "mAdded", "mForceDecorViewVisibility", "mLayoutRequested", "mWidth", "mHeight", "mHandlingLayoutInLayoutRequest", "mWillDrawSoon"}) {
            try { java.lang.reflect.Field fl = r.getClass().getDeclaredField(f); fl.setAccessible(true); b.append(f).append('=').append(fl.get(r)).append(' '); } catch (Exception e) { b.append(f).append("?"); }
        }
        return b.toString();
    }

    static void stuck(android.view.View v, String ind) {
        if (!v.isLayoutRequested()) return;
        boolean leaf = true;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i).isLayoutRequested()) leaf = false;
        }
        System.out.println("stuck " + ind + v.getClass().getSimpleName() + " id=" + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "-") + " vis=" + v.getVisibility() + " " + v.getWidth() + "x" + v.getHeight() + (leaf ? " LEAF" : ""));
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) stuck(g.getChildAt(i), ind + " ");
        }
    }

    static class Trap extends androidx.appcompat.widget.AppCompatTextView {
        Trap(android.content.Context c) { super(c); }
        @Override public void forceLayout() {
            System.out.println("TRAP force thread=" + Thread.currentThread().getName());
            StackTraceElement[] st = new Throwable().getStackTrace();
            for (int i = 1; i < Math.min(st.length, 40); i++) System.out.println("   " + st[i]);
            super.forceLayout();
        }
        @Override public void requestLayout() {
            android.view.ViewParent p = getParent();
            boolean before = getRootView().isLayoutRequested();
            Object root = getRootView().getParent();
            boolean rootReq = root != null && ((android.view.ViewParent) root).isLayoutRequested();
            System.out.println("TRAP pre thread=" + Thread.currentThread().getName());
            if (!Thread.currentThread().getName().contains("Main")) { StackTraceElement[] st0 = new Throwable().getStackTrace(); for (int i = 1; i < Math.min(st0.length, 45); i++) System.out.println("   " + st0[i]); }
            super.requestLayout();
            boolean rootReqAfter = root != null && ((android.view.ViewParent) root).isLayoutRequested();
            System.out.println("TRAP thread=" + Thread.currentThread().getName() + " decorBefore=" + before + " root=" + (root == null ? null : root.getClass().getSimpleName()) + " rootReq " + rootReq + "->" + rootReqAfter + " text=" + getText());
            if (root != null && !rootReqAfter) {
                StackTraceElement[] st = new Throwable().getStackTrace();
                for (int i = 1; i < Math.min(st.length, 40); i++) System.out.println("   " + st[i]);
            }
        }
    }

    static void trap(android.app.Activity a) throws Exception {
        androidx.appcompat.widget.Toolbar tb = a.findViewById(R.id.toolbar);
        java.lang.reflect.Field f = androidx.appcompat.widget.Toolbar.class.getDeclaredField("mTitleTextView");
        f.setAccessible(true);
        android.widget.TextView old = (android.widget.TextView) f.get(tb);
        System.out.println("old title view " + old);
        if (old == null) return;
        Trap t = new Trap(a);
        t.setSingleLine(); t.setEllipsize(android.text.TextUtils.TruncateAt.END);
        t.setText(old.getText());
        android.view.ViewGroup.LayoutParams lp = old.getLayoutParams();
        int idx = tb.indexOfChild(old);
        tb.removeView(old);
        tb.addView(t, idx, lp);
        f.set(tb, t);
    }

    @Test
    public void browses() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        android.app.Activity plain = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        System.out.println("plain " + rootInfo(plain));
        Host.settle(200);
        System.out.println("plain2 " + rootInfo(plain));
        android.app.Activity la = Host.launch(); stuck(la.getWindow().getDecorView(), "L "); System.out.println("plainstuck"); stuck(plain.getWindow().getDecorView(), "P "); System.out.println("launch winvis " + la.getWindow().getDecorView().getWindowVisibility() + " dv " + la.getWindow().getDecorView().getVisibility() + " root " + rootInfo(la));
        android.app.Activity login = SignIn.submit(SignIn.loginScreen(), SignIn.EMAIL);
        SignIn.redirect(login, SignIn.browse(login));
        org.junit.Assert.assertTrue(Host.settle(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000));
        android.content.Intent in = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<MainActivity> ctl = org.robolectric.Robolectric.buildActivity(MainActivity.class, in);
        ctl.create(); trap(ctl.get()); System.out.println("S1"); stuck(ctl.get().getWindow().getDecorView(), "c ");
        ctl.start().postCreate(null).resume(); System.out.println("S2"); stuck(ctl.get().getWindow().getDecorView(), "r ");
        ctl.visible(); System.out.println("S3 " + rootInfo(ctl.get())); stuck(ctl.get().getWindow().getDecorView(), "v ");
        ctl.topActivityResumed(true); System.out.println("S4"); stuck(ctl.get().getWindow().getDecorView(), "t ");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); System.out.println("S5"); stuck(ctl.get().getWindow().getDecorView(), "i ");
        Host.settle(200); System.out.println("S6"); stuck(ctl.get().getWindow().getDecorView(), "s ");
        MainActivity main = ctl.get();
        SignIn.listed(main);
        stuck(main.getWindow().getDecorView(), "");
        System.out.println("signed winvis " + main.getWindow().getDecorView().getWindowVisibility());
        dump(main, "filesync");
        System.out.println("before state " + main.getLifecycle().getCurrentState() + " winvis " + main.getWindow().getDecorView().getWindowVisibility() + " lr " + main.getWindow().getDecorView().isLayoutRequested() + " next " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        ListView drawer = main.findViewById(R.id.list);
        System.out.println("drawer children " + drawer.getChildCount() + " count " + drawer.getCount());
        drawer.performItemClick(drawer.getChildAt(3), 3, 3);
        SignIn.listed(main);
        Host.settle(500);
        dump(main, "documents");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        dump(main, "documents2");
        main.getWindow().getDecorView().getParent().requestLayout();
        System.out.println("after req " + rootInfo(main) + " next " + org.robolectric.shadows.ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        System.out.println("after idle " + rootInfo(main));
        dump(main, "documents3");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        dump(main, "documents4");
        ListView l = main.findViewById(R.id.structure_list);
        for (android.view.ViewParent v = l; v != null; v = v.getParent()) System.out.println("  chain " + v.getClass().getSimpleName() + " lr=" + v.isLayoutRequested() + (v instanceof android.view.View ? " " + ((android.view.View) v).getWidth() + "x" + ((android.view.View) v).getHeight() + " vis " + ((android.view.View) v).getVisibility() : ""));
        System.out.println("rootinfo " + rootInfo(main));
        System.out.println("w/h " + l.getWidth() + "x" + l.getHeight() + " layoutreq " + l.isLayoutRequested() + " root " + main.getWindow().getDecorView().isLayoutRequested() + " state " + main.getLifecycle().getCurrentState() + " winvis " + main.getWindow().getDecorView().getWindowVisibility() + " attached " + l.isAttachedToWindow() + " next " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }
}
