/*
 * Orders ads for display: ads of type 1 alternate with the other kept ads, and one ad of layout
 * type 10000 is put last. arrangeAds keeps type 1 and layout 0 ads only when their app is not
 * installed, and keeps some layout types with no check. Group layouts are kept only when a sub-ad
 * is not installed, and their sub-ads are replaced by the result of interleaveUninstalled, which
 * applies the install filter and the same alternation one level down. Install checks all go
 * through PackageUtils.isInstalled, and setSubAds changes the group ads passed in.
 */
package com.ixvotec.gamebox.ui.game.picks;

import android.content.Context;

import com.ixvotec.gamebox.base.util.system.PackageUtils;
import com.ixvotec.gamebox.ui.game.data.AdData;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public final class PicksAdUtils {

    public static boolean isAppInstalled(Context context, String pkgName) {
        return PackageUtils.isInstalled(context, pkgName);
    }

    /**
     * Needs a non-null list with non-null items, since each item is dereferenced. Returns a new
     * list and leaves ads itself unchanged, though group ads get new sub-ad lists.
     */
    public static ArrayList<AdData> arrangeAds(Context context, ArrayList<AdData> ads) {
        ArrayList<AdData> adsAfter = new ArrayList<AdData>();
        ArrayList<AdData> typeOneAds = new ArrayList<AdData>();
        ArrayList<AdData> otherAds = new ArrayList<AdData>();

        AdData infoApp = null;

        // divide all ads into two parts, maybe need filtering too.
        for(AdData ad : ads) {
            // Type 1 is checked before the layout type, so a type 1 ad is kept only if its package
            // is not installed, whatever its layout.
            if(ad.getType() == 1) {
                if(!isAppInstalled(context, ad.getPackageName())) {
                    typeOneAds.add(ad);
                }
            } else {
                int layoutType = ad.getAdType();
                if(layoutType == 0) {
                    if(!isAppInstalled(context, ad.getPackageName())) {
                        otherAds.add(ad);
                    }
                }
                else if((layoutType == 1016 || layoutType == 1022
                        || layoutType == 50000
                        || layoutType == 1023
                        || layoutType == 1026)) {
                    // These layout types are kept with no install check.
                    otherAds.add(ad);
                }else if(layoutType == 1015 && hasUninstalledChild(context, ad)) {
                    // A group ad with at least one uninstalled sub-ad keeps only those sub-ads,
                    // reordered. A group whose sub-ads are all installed falls through every
                    // branch and is dropped.
                    ad.setSubAds(interleaveUninstalled(context, ad));
                    otherAds.add(ad);
                } else if(layoutType == 1018 && hasUninstalledChildOf1018(context, ad)) {
                    ad.setSubAds(interleaveUninstalled(context, ad));
                    otherAds.add(ad);
                } else if(layoutType == 1024 && hasUninstalledChildOf1024(context, ad)) {
                    ad.setSubAds(interleaveUninstalled(context, ad));
                    otherAds.add(ad);
                } else if(layoutType == 1025 && hasUninstalledChildOf1025(context, ad)) {
                    ad.setSubAds(interleaveUninstalled(context, ad));
                    otherAds.add(ad);
                } else if(layoutType == 1027 && hasUninstalledChildOf1027(context, ad)) {
                    ad.setSubAds(interleaveUninstalled(context, ad));
                    otherAds.add(ad);
                } else if(layoutType == 1028 && hasUninstalledChildOf1028(context, ad)) {
                    ad.setSubAds(interleaveUninstalled(context, ad));
                    otherAds.add(ad);
                } else if(layoutType == 1029 && hasUninstalledChildOf1029(context, ad)) {
                    ad.setSubAds(interleaveUninstalled(context, ad));
                    otherAds.add(ad);
                } else if(layoutType == 1045 && hasUninstalledChildOf1045(context, ad)) {
                    ad.setSubAds(interleaveUninstalled(context, ad));
                    otherAds.add(ad);
                } else if(layoutType == 10000) {
                    // Only the last ad of layout 10000 is kept; it is held back here and appended
                    // after all others. Any layout type not listed is dropped.
                    infoApp = ad;
                }
            }
        }

        int toggle = 0;

        ListIterator<AdData> typeOneIter = typeOneAds.listIterator();
        ListIterator<AdData> otherIter = otherAds.listIterator();
        // interleave entries between typeOneAds & otherAds
        while(typeOneIter.hasNext() && otherIter.hasNext()) {
            // Non-type-1 ads take the even slots, starting at slot 0. Example: otherAds [A, B, C]
            // and typeOneAds [x, y] give A, x, B, y, C.
            if(toggle++ % 2 == 0) {
                // even position, get from otherIter
                adsAfter.add(otherIter.next());
                otherIter.remove();
            } else {
                // odd position, get from typeOneIter
                adsAfter.add(typeOneIter.next());
                typeOneIter.remove();
            }
        }

        // At most one of these two tail loops adds anything, since the alternation stops when
        // either list runs out. Example: otherAds [A] and typeOneAds [x, y, z] give A, x, y, z.
        while(typeOneIter.hasNext()) {
            adsAfter.add(typeOneIter.next());
            typeOneIter.remove();
        }

        while(otherIter.hasNext()) {
            adsAfter.add(otherIter.next());
            otherIter.remove();
        }

        if(infoApp != null) {
            adsAfter.add(infoApp);
        }

        return adsAfter;
    }

    /**
     * Returns true at the first sub-ad whose package is not installed, and false for an empty
     * sub-ad list; getSubAds must not return null.
     */
    public static boolean hasUninstalledChild(Context context, AdData app) {

        boolean hasUninstalled = false;
        List<AdData> subApps = app.getSubAds();
        for(AdData subApp : subApps) {
            if(!isAppInstalled(context, subApp.getPackageName())) {
                hasUninstalled = true;
                break;
            }
        }
        return hasUninstalled;
    }
    
    // 1018
    public static boolean hasUninstalledChildOf1018(Context context, AdData app) {
        boolean hasUninstalled = false;
        List<AdData> subApps = app.getSubAds();
        for(AdData subApp : subApps) {
            if(!isAppInstalled(context, subApp.getPackageName())) {
                hasUninstalled = true;
                break;
            }
        }
        return hasUninstalled;
    }
    
    // 1024
    public static boolean hasUninstalledChildOf1024(Context context, AdData app) {
        boolean hasUninstalled = false;
        List<AdData> subApps = app.getSubAds();
        for(AdData subApp : subApps) {
            if(!isAppInstalled(context, subApp.getPackageName())) {
                hasUninstalled = true;
                break;
            }
        }
        return hasUninstalled;
    }
    
    // 1025
    public static boolean hasUninstalledChildOf1025(Context context, AdData app) {
        boolean hasUninstalled = false;
        List<AdData> subApps = app.getSubAds();
        for(AdData subApp : subApps) {
            if(!isAppInstalled(context, subApp.getPackageName())) {
                hasUninstalled = true;
                break;
            }
        }
        return hasUninstalled;
    }
    
    // 1027
    public static boolean hasUninstalledChildOf1027(Context context, AdData app) {
        boolean hasUninstalled = false;
        List<AdData> subApps = app.getSubAds();
        for(AdData subApp : subApps) {
            if(!isAppInstalled(context, subApp.getPackageName())) {
                hasUninstalled = true;
                break;
            }
        }
        return hasUninstalled;
    }
    
    // 1028
    public static boolean hasUninstalledChildOf1028(Context context, AdData app) {
        boolean hasUninstalled = false;
        List<AdData> subApps = app.getSubAds();
        for(AdData subApp : subApps) {
            if(!isAppInstalled(context, subApp.getPackageName())) {
                hasUninstalled = true;
                break;
            }
        }
        return hasUninstalled;
    }
    
    // 1029
    public static boolean hasUninstalledChildOf1029(Context context, AdData app) {
        boolean hasUninstalled = false;
        List<AdData> subApps = app.getSubAds();
        for(AdData subApp : subApps) {
            if(!isAppInstalled(context, subApp.getPackageName())) {
                hasUninstalled = true;
                break;
            }
        }
        return hasUninstalled;
    }
    
    // 1045
    public static boolean hasUninstalledChildOf1045(Context context, AdData app) {
        boolean hasUninstalled = false;
        List<AdData> subApps = app.getSubAds();
        for(AdData subApp : subApps) {
            if(!isAppInstalled(context, subApp.getPackageName())) {
                hasUninstalled = true;
                break;
            }
        }
        return hasUninstalled;
    }

    /**
     * Builds a new list from app's sub-ads with installed packages removed. It then alternates
     * non-type-1 and type-1 entries, starting with a non-type-1 one, and appends the leftover type
     * 1 entries first, then the others. Example: sub-ads P (type 2), Q (type 1, installed), R
     * (type 1) and S (type 2) give P, R, S.
     */
    public static ArrayList<AdData> interleaveUninstalled(Context context, AdData app) {
        ArrayList<AdData> subApps = new ArrayList<AdData>();
        ArrayList<AdData> typeOneAds = new ArrayList<AdData>();
        ArrayList<AdData> otherAds = new ArrayList<AdData>();

        // divide all ads into two parts.
        List<AdData> ads = app.getSubAds();
        for(AdData ad : ads) {
            // Unlike arrangeAds, every sub-ad must be uninstalled to stay, whatever its type or
            // layout.
            boolean isInstalled = isAppInstalled(context, ad.getPackageName());

            if(ad.getType() == 1) {
                if(!isInstalled) {
                    typeOneAds.add(ad);
                }
            } else {
                if(!isInstalled) {
                    otherAds.add(ad);
                }
            }
        }

        int toggle = 0;
        ListIterator<AdData> typeOneIter = typeOneAds.listIterator();
        ListIterator<AdData> otherIter = otherAds.listIterator();
        // interleave entries between typeOneAds & otherAds
        while(typeOneIter.hasNext() && otherIter.hasNext()) {
            if(toggle++ % 2 == 0) {
                // even position, get from otherIter
                subApps.add(otherIter.next());
                otherIter.remove();
            } else {
                // odd position, get from typeOneIter
                subApps.add(typeOneIter.next());
                typeOneIter.remove();
            }
        }

        while(typeOneIter.hasNext()) {
            subApps.add(typeOneIter.next());
            typeOneIter.remove();
        }

        while(otherIter.hasNext()) {
            subApps.add(otherIter.next());
            otherIter.remove();
        }

        return subApps;
    }

}
