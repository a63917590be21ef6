/*
 * Builds a short Firebase Dynamic Link that wraps the given deep link with fixed Android and iOS
 * app parameters and with social preview metadata. The result is an asynchronous Task, and callers
 * read the short link from its success result.
 */
package app.common;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

public class DynamicLinkBuilder {

    /**
     * title, description and imageUrl feed the social meta tags shown in link previews; the domain
     * prefix and the app identifiers are fixed here.
     */
    public static Task<ShortDynamicLink> buildShortDynamicLink2(Uri uri, String title, String description, Uri imageUrl) {
        return FirebaseDynamicLinks
                .getInstance()
                .createDynamicLink()
                .setLink(uri)
                .setDomainUriPrefix("https://chatapp.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder("com.prineto.project.talkwoo").build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.prineto.talkwoo").setAppStoreId("YOUR_APP_STORE_ID").build())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(title)
                                .setDescription(description)
                                .setImageUrl(imageUrl)
                                .build()
                )
                .buildShortDynamicLink();
    }
}
