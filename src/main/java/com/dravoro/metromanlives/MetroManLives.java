/*
 * Runs once when the mod is constructed: it fetches the mod event bus and hands it to each
 * subsystem's register method in a fixed sequence, then logs that loading finished. Every
 * subsystem registers against this same bus, so anything it adds, such as ModTabs' deferred tabs
 * and its sorting listener, is wired up before mod loading continues. ImpactNet and WorldSafety
 * are set up through calls that take no bus.
 */
package com.dravoro.metromanlives;

import com.mojang.logging.LogUtils;
import com.dravoro.metromanlives.assembler.ModAssembler;
import com.dravoro.metromanlives.bomb.ModBomb;
import com.dravoro.metromanlives.chronicle.ModChronicle;
import com.dravoro.metromanlives.compat.CreateCompat;
import com.dravoro.metromanlives.darts.ModDarts;
import com.dravoro.metromanlives.dust.ModDust;
import com.dravoro.metromanlives.engineer.ModEngineer;
import com.dravoro.metromanlives.grenade.ModGrenades;
import com.dravoro.metromanlives.impact.ImpactNet;
import com.dravoro.metromanlives.mech.ModMech;
import com.dravoro.metromanlives.megamind.ModMegamind;
import com.dravoro.metromanlives.metro.ModMetro;
import com.dravoro.metromanlives.museum.ModMuseum;
import com.dravoro.metromanlives.nano.ModNano;
import com.dravoro.metromanlives.observatory.ModObservatory;
import com.dravoro.metromanlives.pod.ModPods;
import com.dravoro.metromanlives.reanimen.ModReanimen;
import com.dravoro.metromanlives.safety.WorldSafety;
import com.dravoro.metromanlives.satellite.ModSatellite;
import com.dravoro.metromanlives.scheme.ModScheme;
import com.dravoro.metromanlives.station.ModStation;
import com.dravoro.metromanlives.titan.ModTitan;
import com.dravoro.metromanlives.trap.ModTraps;
import com.dravoro.metromanlives.warsuit.ModWarsuit;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mod entry point: registers every subsystem on the mod event bus.
 */
@Mod(MetroManLives.MOD_ID)
public final class MetroManLives {

    public static final String MOD_ID = "metromanlives";
    public static final Logger LOGGER = LogUtils.getLogger();

    public MetroManLives() {
        // The one mod bus passed to every register call below.
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();

        ModParticles.register(bus);

        ModDarts.register(bus);
        ModDust.register(bus);
        ModBomb.register(bus);
        ModGrenades.register(bus);
        ModMech.register(bus);
        ModMegamind.register(bus);
        ModAssembler.register(bus);
        ModStation.register(bus);
        ModTraps.register(bus);

        ModPods.register(bus);
        ModMuseum.register(bus);
        ModNano.register(bus);
        ModEngineer.register(bus);
        ModSatellite.register(bus);
        ModReanimen.register(bus);
        // Create integration only when Create is installed.
        if (ModList.get().isLoaded("create")) CreateCompat.register(bus);
        ModChronicle.register(bus);
        ModMetro.register(bus);
        ModTitan.register(bus);
        ModObservatory.register(bus);
        ModScheme.register(bus);
        ModWarsuit.register(bus);
        ModSounds.register(bus);
        // ModTabs.register adds its deferred tab register and a LOWEST-priority contents listener
        // to this bus; that listener splits the main tab's entries into the sub-tabs.
        ModTabs.register(bus);
        // Unlike the calls above, these two take no bus argument.
        ImpactNet.register();
        WorldSafety.init();

        LOGGER.info("Metro Man Lives Java module loaded");
    }
}
