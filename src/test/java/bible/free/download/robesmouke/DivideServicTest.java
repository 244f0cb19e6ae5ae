package bible.free.download.robesmouke;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.GridView;

import bible.free.download.ClothiGather;
import bible.free.download.Phone;
import bible.free.download.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class DivideServicTest {

    private static Intent launch() {
        DivideServic start = Robolectric.buildActivity(DivideServic.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        return Phone.next(start);
    }

    @Test
    public void launcherOpensTheIntroWhileAPermissionIsMissingElseTheHomeWithTheBooks() {
        Phone.awaitDatabase();
        assertEquals(BlessiBroken.class.getName(), launch().getComponent().getClassName());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        Intent home = launch();
        assertEquals(ClothiGather.class.getName(), home.getComponent().getClassName());
        assertEquals("Splash", home.getStringExtra("kalmonZqnd"));

        ClothiGather screen = Phone.open(home);
        assertEquals(66, ((GridView) screen.findViewById(R.id.mreubenLearned)).getAdapter().getCount());
    }
}
