/*
 * Stores every satellite in a level as saved data, read from and written to a "Sats" list of
 * compound tags. get loads the data or creates it through the level's data storage under NAME. A
 * satellite is identified by its owner plus a per-owner number, and every lookup is a linear scan
 * of sats. all returns the live list, so callers that change a Sat mark the data dirty themselves,
 * as SatView does.
 */
package com.dravoro.metromanlives.satellite;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-level saved list of every satellite and its owner. */
public final class SatelliteData extends SavedData {
    private static final String NAME = "metromanlives_satellites";

    final List<Sat> sats = new ArrayList<>();

    public static SatelliteData get(ServerLevel level) {
        return level.m_8895_().m_164861_(
                SatelliteData::load, SatelliteData::new, NAME);
    }

    private static SatelliteData load(CompoundTag tag) {
        SatelliteData d = new SatelliteData();
        // Type 10 selects compound tags, which is what Sat.save produces.
        ListTag list = tag.m_128437_("Sats", 10);
        for (int i = 0; i < list.size(); i++) d.sats.add(Sat.load(list.m_128728_(i)));
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Sat s : sats) list.add(s.save());
        tag.m_128365_("Sats", list);
        return tag;
    }

    public List<Sat> all() { return sats; }

    /**
     * Returns a new list; changing it does not affect sats.
     */
    public List<Sat> of(UUID owner) {
        List<Sat> out = new ArrayList<>();
        for (Sat s : sats) if (s.owner.equals(owner)) out.add(s);
        return out;
    }

    /**
     * Returns null when the owner has no satellite with that number.
     */
    public Sat find(UUID owner, int number) {
        for (Sat s : sats) if (s.owner.equals(owner) && s.number == number) return s;
        return null;
    }

    /**
     * Returns the smallest unused number from 1 upward, filling gaps: an owner holding 1, 2 and 4
     * gets 3.
     */
    int nextNumber(UUID owner) {
        int n = 1;
        while (find(owner, n) != null) n++;
        return n;
    }
}
