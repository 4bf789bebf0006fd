package net.evvotec.sync;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.evvotec.sync.ui.MainActivity;
import net.evvotec.sync.ui.fragments.ShareFragment;
import net.intermedia.securisync.ui.R;
import stub.server.SyncServer;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private SyncServer server;

    @Before
    public void setUp() throws Exception {
        server = SignIn.server();
        server.addUser("bob", 7, "Bob Example", "bob@example.com", "code-bob", "pod-1");
        server.putFolder("/ann/filesync/team");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void vis(android.app.Activity a, String at) {
        try { Object vri = a.getWindow().getDecorView().getParent(); java.lang.reflect.Field fld = vri.getClass().getDeclaredField("mAppVisible"); fld.setAccessible(true); System.out.println("VIS " + at + " " + fld.get(vri)); } catch (Exception e) { System.out.println(e); }
    }

    @Test
    public void explore() throws Exception {
        HostContacts.install();
        HostContacts.add("Carol Example", "carol@example.org");
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        MainActivity main = SignIn.signIn(); vis(main, "signin");
        Ui.option(main, "team", R.string.share_actionbar_title); vis(main, "option");
        ShareFragment share = (ShareFragment) main.getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
        RecyclerView rv = share.getView().findViewById(R.id.list);
        android.widget.EditText emails = rv.findViewById(R.id.emails_edit_text);
        emails.requestFocus();
        emails.getText().append("bob@example.com");
        emails.getText().append(",");
        Host.settle(200);
        System.out.println("ADDED " + share.hasSelection());
        rv.findViewById(R.id.button_add_contacts).performClick();
        Host.settle(500);
        Fragment add = main.getSupportFragmentManager().findFragmentByTag(net.evvotec.sync.ui.fragments.contacts.AddPermissionFragment.TAG);
        System.out.println("ADD " + add); vis(main, "add");
        androidx.viewpager.widget.ViewPager pager = add.getView().findViewById(R.id.view_pager);
        pager.setCurrentItem(1);
        Host.settle(1000);
        for (Fragment f : add.getChildFragmentManager().getFragments()) System.out.println("TAB " + f + " " + f.getView());
        Fragment local = add.getChildFragmentManager().getFragments().get(1);
        RecyclerView contacts = local.getView().findViewById(R.id.list);
        System.out.println("CONTACTS " + contacts.getChildCount() + " " + contacts.getAdapter().getItemCount());
        View carol = Ui.row(contacts, "Carol Example");
        carol.performClick();
        Host.settle(200); vis(main, "carol");
        main.findViewById(R.id.button_done).performClick();
        Host.settle(500); vis(main, "done");
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        share = (ShareFragment) main.getSupportFragmentManager().findFragmentByTag(ShareFragment.TAG);
        System.out.println("SHARE " + share + " " + share.getView() + " " + share.hasSelection() + " res=" + share.isResumed() + " att=" + share.getView().isAttachedToWindow() + " parent=" + share.getView().getParent());
        share.getView().getRootView().requestLayout();
        Host.settle(100);
        rv = share.getView().findViewById(R.id.list);
        rv.findViewById(R.id.button_choose_permission).performClick();
        Host.settle(200);
        Ui.choose(main, R.string.permission_write);
        Ui.menu(main, R.id.menu_item_done);
        Host.settle(2000);
        System.out.println("PERMS " + server.permissions("/ann/filesync/team"));
        net.evvotec.sync.restclient.response.BaseResponse lr = new net.evvotec.sync.restclient.requests.ListPermissionsRequest(net.evvotec.sync.util.session.CredentialPrefs.getToken(), "/ann/filesync/team").execute();
        System.out.println("LIST " + lr + " " + lr.getCode() + " " + (lr instanceof net.evvotec.sync.restclient.response.ItemListResponse ? ((net.evvotec.sync.restclient.response.ItemListResponse) lr).getItems() : null));
        System.out.println("COUNT " + rv.getAdapter().getItemCount() + " " + rv + " LR=" + rv.isLayoutRequested());
        rv.getRootView().requestLayout(); Host.settle(100);
        for (int i = 0; i < rv.getChildCount(); i++) { TextView n = rv.getChildAt(i).findViewById(R.id.name); System.out.println("ROW " + (n == null ? null : n.getText()));}
        Ui.row(rv, "Bob Example").findViewById(R.id.permission).performClick();
        Host.settle(200);
        Ui.choose(main, R.string.permission_read);
        Host.settle(1000);
        System.out.println("PERMS " + server.permissions("/ann/filesync/team"));
        Ui.row(rv, "Bob Example").findViewById(R.id.delete).performClick();
        Host.settle(200);
        Ui.button(main, android.content.DialogInterface.BUTTON_POSITIVE);
        Host.settle(1000);
        System.out.println("PERMS " + server.permissions("/ann/filesync/team"));
        for (int i = 0; i < rv.getChildCount(); i++) { TextView n = rv.getChildAt(i).findViewById(R.id.name); System.out.println("ROW " + (n == null ? null : n.getText()));}
    }
}
