/*
 * Maps MapsMaptypes entities onto Maptype objects one at a time, and flattens a list of
 * MapsMaptypesgroups into one list of Maptype objects, each carrying a MaptypeGroup built from its
 * parent group. The offline flag, set through the chainable setOffline before converting, decides
 * whether thumbnail URLs are rewritten by OfflineModeUtils. convertGroupArray calls convert for
 * every maptype, so a failed conversion reaches its caller as an EntityConverterException.
 */
package com.belveria.data.converters;

import com.fenvelin.maps.entities.MapsMaptypes;
import com.fenvelin.maps.entities.MapsMaptypesgroups;
import com.fenvelin.belveria.helper.GLSTLocaleHelper;
import com.belveria.data.Maptype;
import com.belveria.data.MaptypeGroup;
import com.belveria.utils.OfflineModeUtils;

import java.util.ArrayList;
import java.util.List;

public class MaptypeConverter extends BasicEntityConverter<MapsMaptypes, Maptype> {

    /**
     * Defaults to false, so thumbnails keep their original URL unless setOffline(true) is called
     * first.
     */
    private boolean mOffline;

    public MaptypeConverter() {

    }

    /**
     * Sets the offline mode to true or false
     * <p>In Offline mode, the thumbnail url is rewritten through OfflineModeUtils</p>
     */
    public MaptypeConverter setOffline(boolean offline) {
        mOffline = offline;
        // Returning this lets the flag be chained, as in new
        // MaptypeConverter().setOffline(true).convert(entity).
        return this;
    }

    @Override
    public Maptype convert(MapsMaptypes in) throws EntityConverterException {
        try {
            Maptype mt = new Maptype();
            mt.setMaptypeId(in.getMaptypeId());
            mt.setUrl(in.getUrl());
            mt.setType(in.getType());
            mt.setStatus(in.getStatus());
            mt.setMinzoom(in.getMinzoom());
            mt.setMaxzoom(in.getMaxzoom());
            mt.setName(GLSTLocaleHelper.translate(in.getNameFr(), in.getNameEn(), in.getNameNl(), in.getNameDe(), in.getNameEs(), in.getNameIt()));
            mt.setSubscribed(in.isSubscribed());
            mt.setMobileShopUrl(in.getMobileShopUrl());
            mt.setSubscriptionExpiration(in.getSubscriptionExpiration());

            // HD is detected by a plain substring test, so an id such as "topo_hd" gives true; a
            // null id throws here and is rewrapped by the catch below.
            if (in.getMaptypeId().contains("hd")) {
                mt.setHD(true);
            } else {
                mt.setHD(false);
            }

            if (in.getCopyright() == null) {
                mt.setCopyright("© " + mt.getName());
            } else {
                mt.setCopyright(in.getCopyright());
            }
            mt.setCopyrightUrl(in.getCopyrightUrl());

            if (mOffline) {
                mt.setThumbnailUrl(OfflineModeUtils.getOfflineUrl(in.getThumbnailUrl()));
            } else {
                mt.setThumbnailUrl(in.getThumbnailUrl());
            }

            if (in.isDownloadable() == null) {
                //by default, downloadable = true
                mt.setDownloadable(true);
            } else {
                mt.setDownloadable(in.isDownloadable());
            }

            mt.setAllowDeepDownload(in.isAllowDeepDownload());
            return mt;
        } catch (Exception e) {
            throw new EntityConverterException(e);
        }
    }


    /**
     * Converts an array of MapsMaptypesgroups objects to an array of Maptype objects with MaptypeGroup set.
     * <p>Each group has name, groupId, and isSubscribed properties set.</p>
     *
     * @param maptypesGroups The array to be converted
     * @return An array of Maptype objects
     */
    public List<Maptype> convertGroupArray(List<MapsMaptypesgroups> maptypesGroups) {
        ArrayList<Maptype> allMaptypes = new ArrayList<Maptype>();
        for (MapsMaptypesgroups maptypesgroup : maptypesGroups) {
            // Group order and maptype order within each group are kept, and each maptype gets its
            // own new MaptypeGroup instance, even when several maptypes come from the same group.
            for (MapsMaptypes maptypes : maptypesgroup.getMapsMaptypesCollection()) {
                Maptype maptype = convert(maptypes);
                MaptypeGroup group = new MaptypeGroup();
                group.setName(GLSTLocaleHelper.translate(maptypesgroup.getNameFr(), maptypesgroup.getNameEn(), maptypesgroup.getNameNl(), maptypesgroup.getNameDe(), maptypesgroup.getNameEs(), maptypesgroup.getNameIt()));
                group.setGroupId(maptypesgroup.getMaptypegroupId());
                group.setMobileShopUrl(maptypesgroup.getMobileShopUrl());
                group.setSubscribed(maptypesgroup.isSubscribed());
                group.setMobileShopUrl(maptype.getBuyUrl());
                group.setExpirationDate(maptypesgroup.getSubscriptionExpiration());
                // Auto-renew is set only when the maptype needs a subscription and the group has
                // no expiration date; in every other case the group keeps its default value.
                if (maptype.getStatus().equals("needssubscription") && maptypesgroup.getSubscriptionExpiration() == null) {
                    group.setAutoRenew(true);
                }
                maptype.setGroup(group);
                allMaptypes.add(maptype);
            }
        }
        return allMaptypes;
    }



}
