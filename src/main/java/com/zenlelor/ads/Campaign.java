package com.zenlelor.ads;

import java.util.ArrayList;
import java.util.Date;

/**
 * A group of placements that share one cooldown: none of them launches while less than the
 * cooldown has passed since the latest launch of any of them.
 */
public class Campaign {
    private String m_sCampaignName;
    private long m_iCooldownTime;
    private ArrayList<Placement> m_Placements = new ArrayList<Placement>();

    public Campaign(String campaignName, int cooldownTime) {
        m_sCampaignName = campaignName;
        m_iCooldownTime = cooldownTime;
    }

    public String getCampaignName() {
        return m_sCampaignName;
    }

    public void addPlacement(Placement placement) {
        if (!m_Placements.contains(placement)) {
            m_Placements.add(placement);
        }
    }

    public boolean hasPlacement(String placementName) {
        for (Placement placement : m_Placements) {
            if (placement.getPlacementName().equals(placementName)) {
                return true;
            }
        }
        return false;
    }

    public boolean canLaunchInterstitial() {
        long lastLaunch = 0;
        for (Placement placement : m_Placements) {
            lastLaunch = Math.max(lastLaunch, placement.getLastLaunchTime());
        }
        return new Date().getTime() - lastLaunch >= m_iCooldownTime;
    }
}
