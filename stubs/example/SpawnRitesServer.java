// Stand-in for the host, not part of the mod: does Forge's and Minecraft's part so that the mod runs here.
// It builds a small fixed world, constructs the mod as Forge would, posts Forge's events to the mod's
// subscriber classes, and runs the lines typed on standard input as the server console; `spawn ...` runs one
// natural spawn attempt, posting the events that Minecraft's spawner and Forge would.
// Start: mvn -q compile exec:java -Dexec.args=<data-pack folder>   (the working directory is the game folder)
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.miteza.ash_of_sin_spawn_rites.command.SpawnRitesCommand;
import com.miteza.ash_of_sin_spawn_rites.main.AshOfSin;
import com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRuleHandler;
import com.miteza.ash_of_sin_spawn_rites.spawn.SpawnRuleLoader;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.biome.MobSpawnSettings.SpawnerData;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnRitesServer {

    /** The mod's @Mod.EventBusSubscriber classes on the Forge bus. */
    private static final List<Class<?>> SUBSCRIBERS =
            List.of(SpawnRitesCommand.class, SpawnRuleHandler.class, SpawnRuleLoader.ReloadListener.class);

    /** The server the mod sees. */
    public final MinecraftServer server;
    /** The levels by dimension id. */
    public final Map<ResourceLocation, ServerLevel> levels = new HashMap<>();
    private final PrintStream out;
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console;

    public SpawnRitesServer(Path gameDir, Path dataPack, PrintStream out) throws Exception {
        this.out = out;
        loadLanguage();
        for (String monster : List.of("zombie", "skeleton", "creeper", "husk", "zombified_piglin")) {
            registerEntityType(monster, MobCategory.MONSTER);
        }
        for (String creature : List.of("cow", "pig", "rabbit")) registerEntityType(creature, MobCategory.CREATURE);
        ForgeRegistries.ENTITY_TYPES.tag(mc("skeletons"), mc("skeleton"));

        Registry<PlacedFeature> features = new Registry<>(Registries.f_256988_);
        Registry<Biome> biomes = new Registry<>(Registries.f_256952_);
        Holder<Biome> plains = biomes.register(mc("plains"), new Biome(generation(features,
                "flower_plains", "patch_grass_plain"), Map.of(
                MobCategory.MONSTER, List.of(spawn("zombie", 95, 4, 4), spawn("skeleton", 100, 4, 4),
                        spawn("creeper", 100, 4, 4)),
                MobCategory.CREATURE, List.of(spawn("cow", 8, 4, 4), spawn("pig", 10, 4, 4)))));
        Holder<Biome> desert = biomes.register(mc("desert"), new Biome(generation(features,
                "patch_cactus_desert", "desert_well"), Map.of(
                MobCategory.MONSTER, List.of(spawn("husk", 80, 4, 4), spawn("zombie", 19, 4, 4),
                        spawn("skeleton", 100, 4, 4)),
                MobCategory.CREATURE, List.of(spawn("rabbit", 4, 2, 3)))));
        Holder<Biome> netherWastes = biomes.register(mc("nether_wastes"), new Biome(generation(features),
                Map.of(MobCategory.MONSTER, List.of(spawn("zombified_piglin", 100, 4, 4)))));
        biomes.tag(mc("is_overworld"), mc("plains"), mc("desert"));
        biomes.tag(mc("is_nether"), mc("nether_wastes"));
        Registry<Structure> structures = new Registry<>(Registries.f_256944_);
        Structure village = structures.register(mc("village_plains"), new Structure()).m_203334_();
        structures.tag(mc("village"), mc("village_plains"));
        Registry<LevelStem> dimensions = new Registry<>(Registries.f_256862_);
        dimensions.register(mc("overworld"), new LevelStem());
        dimensions.register(mc("the_nether"), new LevelStem());
        RegistryAccess access = new RegistryAccess();
        for (Registry<?> registry : List.of(features, biomes, structures, dimensions, ForgeRegistries.ENTITY_TYPES)) {
            access.add(registry);
        }

        new AshOfSin(new FMLJavaModLoadingContext(gameDir));

        server = new MinecraftServer(new ResourceManager(dataPack), access);
        ServerLevel overworld = new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256862_, mc("overworld")),
                pos -> pos.m_123341_() < 0 ? plains : desert);
        overworld.m_215010_().starts.add(new StructureStart(village, new AABB(-64, Double.NEGATIVE_INFINITY, -64,
                -31, Double.POSITIVE_INFINITY, -31)));
        overworld.entities.add(new Player(new BlockPos(0, 64, 0)));
        levels.put(mc("overworld"), overworld);
        levels.put(mc("the_nether"), new ServerLevel(server, ResourceKey.m_135785_(Registries.f_256862_,
                mc("the_nether")), pos -> netherWastes));
        console = new CommandSourceStack(server, overworld, null, 4,
                (message, failure) -> out.println((failure ? "Failed: " : "") + message.getString()));

        post(new RegisterCommandsEvent(dispatcher));
        reload();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: mvn -q compile exec:java -Dexec.args=<data-pack folder>");
            System.exit(2);
        }
        SpawnRitesServer server = new SpawnRitesServer(Path.of(""), Path.of(args[0]), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) server.run(line);
    }

    /** Runs one typed line as the console: {@code reload} is the vanilla /reload, {@code spawn ...} a spawn
     *  attempt, anything else a command. */
    public void run(String line) {
        String command = line.strip();
        if (command.startsWith("/")) command = command.substring(1);
        if (command.isEmpty()) return;
        // Here reload is handled directly instead of as a registered command, so it passes no
        // permission check and no Brigadier parsing, unlike Minecraft's /reload.
        if (command.equals("reload")) {
            reload();
            out.println("Reloaded the data packs.");
            return;
        }
        if (command.startsWith("spawn ")) {
            spawn(command.split("\\s+"));
            return;
        }
        try {
            dispatcher.execute(command, console);
        } catch (CommandSyntaxException e) {
            out.println("Syntax error: " + e.getMessage());
        }
    }

    /** spawn <entity> <x> <y> <z> [spawn type] [dimension] */
    private void spawn(String[] words) {
        ResourceLocation id = words.length > 4 ? ResourceLocation.m_135820_(words[1]) : null;
        EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
        ResourceLocation dimension = ResourceLocation.m_135820_(words.length > 6 ? words[6] : "overworld");
        ServerLevel level = dimension == null ? null : levels.get(dimension);
        if (type == null || level == null) {
            out.println("Usage: spawn <entity> <x> <y> <z> [spawn type] [dimension], with a known entity and dimension");
            return;
        }
        try {
            BlockPos pos = new BlockPos(Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4]));
            MobSpawnType spawnType = words.length > 5 ? MobSpawnType.valueOf(words[5].toUpperCase()) : MobSpawnType.NATURAL;
            String stoppedAt = attemptSpawn(level, type, pos, spawnType);
            out.println(stoppedAt == null ? "Spawned " + id + " at " + pos.m_123344_()
                    : "Stopped at " + stoppedAt + ": " + id + " at " + pos.m_123344_());
        } catch (IllegalArgumentException e) {
            out.println("Not a position or spawn type: " + e.getMessage());
        }
    }

    /** One spawn attempt: the stage that stopped it, or null when the entity spawned and stays in the level. */
    private String attemptSpawn(ServerLevel level, EntityType<?> type, BlockPos pos, MobSpawnType spawnType) {
        Entity entity = new Entity(type, pos);
        // Any other spawn type, SPAWNER included, goes straight to FinalizeSpawn here, though
        // Forge also fires PositionCheck for spawns from a mob spawner.
        if (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION) {
            Biome biome = level.m_204166_(pos).m_203334_();
            LevelEvent.PotentialSpawns pool = new LevelEvent.PotentialSpawns(level, type.m_20674_(), pos,
                    biome.spawns.getOrDefault(type.m_20674_(), List.of()));
            post(pool);
            out.println("Pool: " + pool.getSpawnerDataList().stream().map(data -> ForgeRegistries.ENTITY_TYPES
                    .getKey(data.f_48404_) + " " + data.weight + " " + data.minCount + "-" + data.maxCount)
                    .sorted().collect(Collectors.joining(", ")));
            // Only the requested type is looked up in the pool, whereas Minecraft's spawner draws
            // a weighted random entry from it.
            if (pool.getSpawnerDataList().stream().noneMatch(data -> data.f_48404_ == type)) return "PotentialSpawns";
            MobSpawnEvent.SpawnPlacementCheck placement = new MobSpawnEvent.SpawnPlacementCheck(type, level, spawnType, pos);
            post(placement);
            // A monster needs a dark position: the overworld is sky-lit from y 63 up, the nether is dark.
            boolean lit = level.m_46472_().m_135782_().equals(mc("overworld")) && pos.m_123342_() >= 63;
            // With a DEFAULT result only the monster-in-light rule applies, so a creature always
            // passes; Minecraft falls back to the type's registered placement rules, which for
            // animals also need grass below and enough light.
            if (placement.getResult() == Event.Result.DENY || placement.getResult() == Event.Result.DEFAULT
                    && type.m_20674_() == MobCategory.MONSTER && lit) return "SpawnPlacementCheck";
            MobSpawnEvent.PositionCheck position = new MobSpawnEvent.PositionCheck(entity, level, spawnType);
            post(position);
            // Only DENY stops the spawn here; on DEFAULT Minecraft goes on to test the mob's own
            // spawn rules and that its box is free of obstruction.
            if (position.getResult() == Event.Result.DENY) return "PositionCheck";
        }
        MobSpawnEvent.FinalizeSpawn finalize = new MobSpawnEvent.FinalizeSpawn(entity, level, spawnType);
        post(finalize);
        if (finalize.isSpawnCancelled()) return "FinalizeSpawn";
        level.entities.add(entity);
        return null;
    }

    private static void reload() {
        post(new AddReloadListenerEvent());
        post(new TagsUpdatedEvent());
    }

    /** Calls each subscriber method that takes this event, as Forge's bus does. */
    private static void post(Event event) {
        // Subscribers run in list order and reflection order, with no EventPriority sorting and no
        // skipping once an event is cancelled, where Forge's bus orders listeners by priority and
        // skips those not set to receive cancelled events.
        for (Class<?> subscriber : SUBSCRIBERS) {
            for (Method method : subscriber.getMethods()) {
                if (!method.isAnnotationPresent(SubscribeEvent.class)
                        || !method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** Loads the mod's lang file, as the game does for every mod. */
    private static void loadLanguage() throws Exception {
        try (var reader = new InputStreamReader(SpawnRitesServer.class.getResourceAsStream(
                "/assets/" + AshOfSin.MODID + "/lang/en_us.json"), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                Component.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    private static void registerEntityType(String path, MobCategory category) {
        if (!ForgeRegistries.ENTITY_TYPES.containsKey(mc(path))) {
            ForgeRegistries.ENTITY_TYPES.register(mc(path), new EntityType<>(category));
        }
    }

    private static BiomeGenerationSettings generation(Registry<PlacedFeature> features, String... placed) {
        return new BiomeGenerationSettings(List.of(
                Arrays.stream(placed).map(id -> features.register(mc(id), new PlacedFeature())).toList()));
    }

    private static SpawnerData spawn(String entity, int weight, int min, int max) {
        return new SpawnerData(ForgeRegistries.ENTITY_TYPES.getValue(mc(entity)), weight, min, max);
    }

    private static ResourceLocation mc(String path) {
        return new ResourceLocation("minecraft", path);
    }
}
