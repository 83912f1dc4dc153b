/*
 * Registers the mod's sound events in one deferred register keyed by the mod id, and gives each
 * sound a static handle that playback code reads. Every handle comes from the sound helper, which
 * uses the same name for the registry entry and for the sound's own location. Adding a sound takes
 * only a new field. The entries are created lazily: they exist only after register has attached
 * the register to the mod event bus and the registry event has fired, so reading a handle earlier
 * fails.
 */
package com.dravoro.metromanlives;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, MetroManLives.MOD_ID);

    /**
     * Static initializers run in textual order, so each sound is queued into SOUNDS when the class
     * loads. SOUNDS must stay declared above these fields, or it would still be null here.
     */
    public static final RegistryObject<SoundEvent> FLIGHT_WHOOSH = sound("flight_whoosh");
    public static final RegistryObject<SoundEvent> SONIC_BOOM = sound("sonic_boom");
    public static final RegistryObject<SoundEvent> HEAVY_LANDING = sound("heavy_landing");

    public static final RegistryObject<SoundEvent> MECH_SERVO = sound("mech_servo");
    public static final RegistryObject<SoundEvent> MECH_HYDRAULIC = sound("mech_hydraulic");
    public static final RegistryObject<SoundEvent> MECH_THRUSTER = sound("mech_thruster");
    public static final RegistryObject<SoundEvent> MECH_HUD_BEEP = sound("mech_hud_beep");
    public static final RegistryObject<SoundEvent> MECH_LAZER_CHARGE = sound("mech_lazer_charge");

    public static final RegistryObject<SoundEvent> ASSEMBLER_SPINUP = sound("assembler_spinup");
    public static final RegistryObject<SoundEvent> ASSEMBLER_GEARS = sound("assembler_gears");
    public static final RegistryObject<SoundEvent> ASSEMBLER_DING = sound("assembler_ding");

    public static final RegistryObject<SoundEvent> GARAGE_DOOR = sound("garage_door");
    public static final RegistryObject<SoundEvent> GARAGE_TRACK = sound("garage_track");
    public static final RegistryObject<SoundEvent> GARAGE_ALARM = sound("garage_alarm");

    public static final RegistryObject<SoundEvent> MICROBOT_WELD = sound("microbot_weld");

    public static final RegistryObject<SoundEvent> DEGUN_FIRE = sound("degun_fire");
    public static final RegistryObject<SoundEvent> CUBE_CRYSTALLIZE = sound("cube_crystallize");
    public static final RegistryObject<SoundEvent> BRAINBOT_CHATTER = sound("brainbot_chatter");
    public static final RegistryObject<SoundEvent> BRAINBOT_CHOMP = sound("brainbot_chomp");
    public static final RegistryObject<SoundEvent> MINION_GRUNT = sound("minion_grunt");
    public static final RegistryObject<SoundEvent> HOLO_SHIMMER = sound("holo_shimmer");
    public static final RegistryObject<SoundEvent> NANITE_HISS = sound("nanite_hiss");

    public static final RegistryObject<SoundEvent> SPIDER_BOT_SKITTER = sound("spider_bot_skitter");

    public static final RegistryObject<SoundEvent> DART_GUN_SHOT = sound("dart_gun_shot");

    public static final RegistryObject<SoundEvent> DEATH_RAY_SHUTTER = sound("death_ray_shutter");
    public static final RegistryObject<SoundEvent> DEATH_RAY_CHARGE = sound("death_ray_charge");
    public static final RegistryObject<SoundEvent> DEATH_RAY_FIRE = sound("death_ray_fire");

    private ModSounds() {}

    /**
     * The supplier waits until the registry fires before it builds the SoundEvent. The name is
     * used twice, so sound("sonic_boom") yields both the registry id and the sound location
     * MOD_ID:sonic_boom. Each name must be unique within this register.
     */
    private static RegistryObject<SoundEvent> sound(String name) {
        return SOUNDS.register(name,
                () -> SoundEvent.m_262824_(new ResourceLocation(MetroManLives.MOD_ID, name)));
    }

    /**
     * Call this once with the mod event bus during mod setup; Forge will not let the same deferred
     * register be attached to a second bus.
     */
    public static void register(IEventBus modBus) {
        SOUNDS.register(modBus);
    }
}
