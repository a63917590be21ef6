package com.prineto.project.talkwoo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.prineto.project.talkwoo.main.MainActivity;
import com.prineto.project.talkwoo.profile.ProfileActivity;
import com.prineto.project.talkwoo.start.StartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.common.PrefsHelper;

/** A shared profile link opened on the phone: DynamicLinkActivity routes it. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private String[] man;
    private String[] woman;
    private String[] otherMan;

    @Before
    public void setUp() {
        Backend.freshProcess();
        man = Backend.newUser("0972000001", "male", "阿志");
        woman = Backend.newUser("0972000002", "female", "小琪");
        otherMan = Backend.newUser("0972000003", "male", "阿偉");
    }

    @Test
    public void aProfileLinkOpensTheProfileForTheOtherGenderOrOneselfElseTheHome() {
        // the links ProfileFragment and MyPageFragment share (the Dynamic Links stand-in keeps them as they are)
        Intent herLink = view("https://www.chatapp.example/app/index.html?user_id=" + woman[1] + "&gender=female");
        Intent ownLink = view("https://share.example/app/index.html?user_id=" + man[1] + "&gender=male");
        Intent hisLink = view("https://share.example/app/index.html?user_id=" + otherMan[1] + "&gender=male");

        // nobody logged in: the start screen, whatever the link
        assertEquals(List.of(StartActivity.class.getName()), screens(open(herLink)));

        Backend.logInApp(man, "male");
        assertEquals(List.of(MainActivity.class.getName(), ProfileActivity.class.getName() + " " + woman[1]), screens(open(herLink)));
        assertEquals(List.of(MainActivity.class.getName(), ProfileActivity.class.getName() + " " + man[1]), screens(open(ownLink)));

        // the same gender, or a link without its user: the home screen
        assertEquals(List.of(MainActivity.class.getName()), screens(open(hisLink)));
        assertEquals(List.of(MainActivity.class.getName()), screens(open(view("https://www.chatapp.example/app/index.html"))));
    }

    /** A VIEW intent on the link, as the browser or a chat app sends it; the system picks the activity. */
    private static Intent view(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(DynamicLinkActivity.class.getName(), target.activityInfo.name);
        return intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
    }

    /** The screens the link started, each with its user_id if any. */
    private static List<String> screens(ShadowActivity from) {
        List<String> screens = new ArrayList<>();
        for (Intent i = from.getNextStartedActivity(); i != null; i = from.getNextStartedActivity()) {
            String userId = i.getStringExtra("user_id");
            screens.add(i.getComponent().getClassName() + (userId == null ? "" : " " + userId));
        }
        Collections.sort(screens);
        return screens;
    }

    private static ShadowActivity open(Intent link) {
        Activity activity = Robolectric.buildActivity(DynamicLinkActivity.class, link).setup().get();
        Backend.await("the link handled", activity::isFinishing);
        return shadowOf(activity);
    }
}
