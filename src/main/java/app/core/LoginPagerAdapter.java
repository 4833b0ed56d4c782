/*
 * Lays out the pager positions as the intro pages in order, then the login choices page, then the
 * email page, and finds the last two again through the fragment manager.
 */
package app.core;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * The login screen's pages: the intro pages, then the login choices, then the email login.
 */
public final class LoginPagerAdapter extends PagerAdapterHolder {
    private final FragmentManager fragmentManager;
    private final boolean allowTryApp;
    private final List<LoginPage> loginPages;

    public LoginPagerAdapter(FragmentManager fragmentManager, boolean allowTryApp, List<LoginPage> loginPages) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.allowTryApp = allowTryApp;
        this.loginPages = loginPages;
    }

    private int getIntroPageCount() {
        // A null list counts as no intro pages, which leaves a pager of just the two login pages.
        return loginPages != null ? loginPages.size() : 0;
    }

    @Override
    public Fragment getItem(int position) {
        // With three intro pages, positions 0 to 2 are intro pages, 3 is the choices page and 4
        // the email page, and getCount is 5.
        if (position < getIntroPageCount()) {
            return WelcomeFragment.newInstance(loginPages.get(position));
        }
        if (position == getLastPageIndex()) {
            return FacebookHandler.newInstance(allowTryApp);
        }
        return new EmailAdapterFactory();
    }

    @Override
    public int getCount() {
        return getIntroPageCount() + 2;
    }

    @Override
    public int getLastPageIndex() {
        return getIntroPageCount();
    }

    @Override
    public int getEmailPageIndex() {
        return getIntroPageCount() + 1;
    }

    @Override
    public EmailAdapterFactory getEmailFragment() {
        // The cast holds only because getItem puts EmailAdapterFactory at this index, and
        // FacebookHandler at the one before.
        return (EmailAdapterFactory) getFragmentAt(fragmentManager, getEmailPageIndex());
    }

    @Override
    public FacebookHandler getFacebookHandler() {
        return (FacebookHandler) getFragmentAt(fragmentManager, getLastPageIndex());
    }
}
