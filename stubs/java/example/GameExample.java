// The example: it plays the game's part on the stand-in. It loads the mod as Forge does, then
// reads typed commands, one a line ("help" lists them), and prints what each produced: packets,
// messages players receive, screens and name tags as drawn. It drives the mod only where the game
// would: joins, advancements, chat, keys, clicks, rendering.
package example;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import talvevio.legendarytitles.api.LegendaryTitlesSources;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderNameTagEvent;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import org.joml.Matrix4f;
import sfiomn.legendarytabs.api.tabs_menu.TabsMenu;

public final class GameExample {
    static final String[] HELP = {
            "advancement ID [CRITERION...] [-nodisplay] [-notoast] [-noannounce]  define an advancement (one criterion \"done\" if none is named)",
            "join NAME [op]                 a player joins; the first while none is connected is this machine's client; op: operator in creative",
            "leave NAME                     a player leaves",
            "award NAME ID [CRITERION]      grant one criterion, or all, of an advancement",
            "revoke NAME ID [CRITERION]     take back one criterion, or all",
            "chat NAME TEXT...              a player says something in chat",
            "tablist                        the tab list as every client shows it",
            "respawn NAME                   a player dies and respawns",
            "pos NAME X Y Z                 move a player",
            "attribute NAME ID              a player's attribute value and health",
            "restart                        stop the server (saving world data) and start it again; players must join again",
            "config PATH true|false         set a config value, e.g. screen.forceShowOnlyUnlockedTitles or display.showOwnTitle",
            "key KEY                        press a key on the client: a letter (I, E), Escape, Enter, Backspace, Left, Right, Home, End",
            "shift on|off                   hold or release Shift",
            "click X Y                      click the left mouse button on the current screen",
            "press LABEL                    click the widget that shows LABEL",
            "scroll X Y DELTA               turn the mouse wheel (1 up, -1 down)",
            "type TEXT...                   type characters",
            "render [X Y]                   draw the current screen, the mouse at X Y, and print what it drew",
            "screen                         the current screen, its widgets and its legendarytabs tabs",
            "tab N                          click legendarytabs tab N of the current screen",
            "nametag NAME                   draw NAME's name tag as this client sees it",
            "sources                        the modifier sources another mod reads through LegendaryTitlesSources for this client's player",
            "help                           this list"};
    private static final Map<String, Integer> KEYS = Map.of("escape", 256, "enter", 257, "backspace", 259, "right", 262,
            "left", 263, "home", 268, "end", 269);
    private static boolean modsLoaded;

    private final PrintStream out;
    private final Minecraft mc = Minecraft.m_91087_();
    private final MinecraftServer.WorldSave world = new MinecraftServer.WorldSave();
    private final Map<ServerPlayer, Integer> messagesSeen = new IdentityHashMap<>();
    private MinecraftServer server;

    public GameExample(PrintStream out, boolean withLegendaryTabs) throws Exception {
        this.out = out;
        NetworkRegistry.trace = line -> out.println("  [net] " + line);
        if (!modsLoaded) {
            modsLoaded = true;
            ModLoader.load(Dist.CLIENT, withLegendaryTabs ? new String[]{"legendarytabs"} : new String[0]);
        }
        mc.logout();
        server = new MinecraftServer(world);
    }

    public static void main(String[] args) throws Exception {
        GameExample game = new GameExample(System.out, !Arrays.asList(args).contains("--without-legendarytabs"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) game.run(line);
    }

    /** Runs one command line; a line starting with # is a comment. */
    public void run(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty() || trimmed.startsWith("#")) return;
        out.println("> " + trimmed);
        try {
            execute(trimmed.split("\\s+"));
        } catch (RuntimeException e) {
            out.println("  error: " + e);
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            List<Component> received = p.getReceivedMessages();
            for (int i = messagesSeen.getOrDefault(p, 0); i < received.size(); i++) out.println("  [" + p.getName() + " sees] " + received.get(i).getString());
            messagesSeen.put(p, received.size());
        }
    }

    private void execute(String[] a) {
        switch (a[0]) {
            case "advancement" -> {
                List<String> args = Arrays.asList(a).subList(2, a.length);
                List<String> criteria = args.stream().filter(s -> !s.startsWith("-")).toList();
                DisplayInfo display = args.contains("-nodisplay") ? null
                        : new DisplayInfo(!args.contains("-notoast"), !args.contains("-noannounce"));
                server.m_129889_().add(new Advancement(new ResourceLocation(a[1]), display, criteria.isEmpty() ? List.of("done") : criteria));
                out.println("  defined " + a[1]);
            }
            case "join" -> join(a[1], a.length > 2 && a[2].equals("op"));
            case "leave" -> {
                ServerPlayer p = player(a[1]);
                if (isLocal(p)) mc.logout();
                else if (mc.f_91073_ != null) mc.f_91073_.m_6907_().removeIf(e -> e.m_20148_().equals(p.m_20148_()));
                server.m_6846_().remove(p);
                out.println("  " + p.getName() + " left");
            }
            case "award", "revoke" -> {
                ServerPlayer p = player(a[1]);
                Advancement adv = server.m_129889_().m_136041_(new ResourceLocation(a[2]));
                if (adv == null) throw new IllegalArgumentException("unknown advancement " + a[2]);
                for (String c : a.length > 3 ? List.of(a[3]) : adv.getCriteria()) {
                    if (a[0].equals("award")) p.m_8960_().m_135988_(adv, c);
                    else p.m_8960_().m_135978_(adv, c);
                }
                out.println("  " + a[2] + " done for " + p.getName() + ": " + p.m_8960_().m_135996_(adv).m_8193_());
            }
            case "chat" -> server.m_6846_().chat(player(a[1]), String.join(" ", Arrays.asList(a).subList(2, a.length)));
            case "tablist" -> server.m_6846_().m_11314_().forEach(p -> out.println("  "
                    + (p.getTabListDisplayName() != null ? p.getTabListDisplayName().getString() : p.getName())));
            case "respawn" -> out.println("  " + server.m_6846_().respawn(player(a[1])).getName() + " respawned");
            case "pos" -> {
                ServerPlayer p = player(a[1]);
                p.m_6034_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
                AbstractClientPlayer seen = clientPlayer(a[1]);
                if (seen != null) seen.m_6034_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
            }
            case "attribute" -> {
                ServerPlayer p = player(a[1]);
                AttributeInstance instance = p.m_21051_(ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(a[2])));
                out.println("  " + a[2] + " of " + p.getName() + ": " + (instance == null ? "none" : instance.m_22135_())
                        + " (health " + p.m_21223_() + "/" + p.m_21233_() + ")");
            }
            case "restart" -> {
                mc.logout();
                server.stop();
                messagesSeen.clear();
                server = new MinecraftServer(world);
                out.println("  server restarted");
            }
            case "config" -> {
                for (ModConfig config : ModLoadingContext.get().getConfigs()) {
                    ForgeConfigSpec.ConfigValue<?> value = config.spec().getValues().get(a[1]);
                    if (value instanceof ForgeConfigSpec.BooleanValue b) {
                        b.set(Boolean.parseBoolean(a[2]));
                        out.println("  " + config.fileName() + " " + a[1] + " = " + b.get());
                        return;
                    }
                }
                throw new IllegalArgumentException("unknown config value " + a[1]);
            }
            case "key" -> {
                Integer code = KEYS.get(a[1].toLowerCase());
                mc.pressKey(code != null ? code : Character.toUpperCase(a[1].charAt(0)));
                // The real client ticks on its own many times a second. Here a client tick runs
                // only after a key command, so a mapping that is read on ClientTickEvent sees the
                // press only at this point. Keys typed with "type" or mouse clicks never cause a
                // tick.
                mc.tick();
                printScreen();
            }
            case "shift" -> mc.setShiftDown(a[1].equals("on"));
            case "click" -> {
                screen().m_6375_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
                // The real game sends the button press and the release as separate input events,
                // and the mouse can move between them. Here both happen at once, at the same
                // point, with button 0.
                screen().m_6348_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), 0);
                printScreen();
            }
            case "press" -> {
                String label = String.join(" ", Arrays.asList(a).subList(1, a.length));
                AbstractWidget w = widgets().stream().filter(x -> x.f_93624_ && x.m_6035_().getString().equals(label)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no widget shows \"" + label + "\""));
                execute(new String[]{"click", String.valueOf(w.m_252754_() + w.m_5711_() / 2), String.valueOf(w.m_252907_() + w.m_93694_() / 2)});
            }
            case "scroll" -> screen().m_6050_(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "type" -> String.join(" ", Arrays.asList(a).subList(1, a.length)).chars().forEach(c -> mc.typeChar((char) c));
            case "render" -> {
                int x = a.length > 2 ? Integer.parseInt(a[1]) : 0, y = a.length > 2 ? Integer.parseInt(a[2]) : 0;
                GuiGraphics g = new GuiGraphics();
                screen().m_88315_(g, x, y, 0);
                TabsMenu.getTabs(screen()).forEach(t -> {
                    boolean hover = x >= t.x() && x < t.x() + 26 && y >= t.y() && y < t.y() + 22;
                    t.tab().render(g, t.x(), t.y(), hover);
                    if (hover) g.m_280557_(mc.f_91062_, t.tab().getTooltip(), x, y);
                });
                g.drawn.forEach(d -> out.println("  " + d));
            }
            case "screen" -> {
                printScreen();
                for (AbstractWidget w : widgets()) {
                    out.println("  widget " + w.getClass().getSimpleName() + " \"" + w.m_6035_().getString() + "\" at " + w.m_252754_() + ","
                            + w.m_252907_() + " size " + w.m_5711_() + "x" + w.m_93694_() + (w.f_93624_ ? "" : " hidden") + (w.f_93623_ ? "" : " inactive"));
                }
                List<TabsMenu.ShownTab> tabs = TabsMenu.getTabs(screen());
                for (int i = 0; i < tabs.size(); i++) {
                    out.println("  tab " + i + " \"" + tabs.get(i).tab().getTooltip().getString() + "\" at " + tabs.get(i).x() + "," + tabs.get(i).y()
                            + (tabs.get(i).tab().isCurrentlyUsed(screen()) ? " (current)" : ""));
                }
            }
            case "tab" -> {
                TabsMenu.getTabs(screen()).get(Integer.parseInt(a[1])).tab().openTargetScreen(mc.f_91074_);
                printScreen();
            }
            case "nametag" -> nametag(a[1]);
            case "sources" -> {
                Map<UUID, String> sources = new java.util.LinkedHashMap<>();
                LegendaryTitlesSources.extractPerkSources(mc.f_91074_, sources);
                sources.forEach((id, label) -> out.println("  " + id + " " + label));
            }
            case "help" -> Arrays.stream(HELP).forEach(h -> out.println("  " + h));
            default -> throw new IllegalArgumentException("unknown command " + a[0] + " (try help)");
        }
    }

    private void join(String name, boolean op) {
        if (server.m_6846_().getPlayerByName(name) != null) throw new IllegalArgumentException(name + " is already online");
        ServerPlayer p = new ServerPlayer(server, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name, op ? 4 : 0, op);
        boolean local = mc.f_91074_ == null;
        boolean joined = server.m_6846_().placeNewPlayer(p, () -> {
            if (local) {
                mc.login(p, server.m_129889_().m_136028_());
                server.m_6846_().m_11314_().stream().filter(o -> o != p)
                        .forEach(o -> mc.f_91073_.m_6907_().add(new RemotePlayer(mc.f_91073_, o.m_20148_(), o.getName())));
            } else if (mc.f_91073_ != null) {
                mc.f_91073_.m_6907_().add(new RemotePlayer(mc.f_91073_, p.m_20148_(), name));
            }
        });
        out.println(joined ? "  " + name + " joined" + (local ? " (this machine's client)" : "") : "  " + name + " was refused");
    }

    private void nametag(String name) {
        AbstractClientPlayer entity = clientPlayer(name);
        if (entity == null) throw new IllegalArgumentException(name + " is not seen by this client");
        int[] vertices = {0};
        VertexConsumer counter = new VertexConsumer() {
            public VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { return this; }
            public VertexConsumer m_6122_(int r, int g, int b, int al) { return this; }
            public VertexConsumer m_7421_(float u, float v) { return this; }
            public VertexConsumer m_86008_(int o) { return this; }
            public VertexConsumer m_85969_(int l) { return this; }
            public VertexConsumer m_5601_(float x, float y, float z) { return this; }
            public void m_5752_() { vertices[0]++; }
        };
        mc.f_91062_.drawn.clear();
        // The real entity renderer posts this event every frame for each visible name tag. Here it
        // is posted only on this command, at full-bright packed light, and into a buffer that
        // draws nothing. The buffer only counts each finished vertex, so the count shows whether
        // an icon quad was emitted.
        MinecraftForge.EVENT_BUS.post(new RenderNameTagEvent(entity, new PoseStack(), type -> counter, 0xF000F0));
        out.println("  name tag of " + name + ": \"" + name + "\"");
        mc.f_91062_.drawn.forEach(d -> out.println("  " + d));
        if (vertices[0] > 0) out.println("  icon quad: " + vertices[0] + " vertices");
    }

    private void printScreen() { out.println("  screen: " + (mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getSimpleName())); }

    private Screen screen() {
        if (mc.f_91080_ == null) throw new IllegalStateException("no screen is open");
        return mc.f_91080_;
    }

    private List<AbstractWidget> widgets() {
        return screen().m_6702_().stream().filter(AbstractWidget.class::isInstance).map(AbstractWidget.class::cast).toList();
    }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().getPlayerByName(name);
        if (p == null) throw new IllegalArgumentException(name + " is not online");
        return p;
    }

    private AbstractClientPlayer clientPlayer(String name) {
        if (mc.f_91073_ == null) return null;
        return mc.f_91073_.m_6907_().stream().filter(e -> e.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    private boolean isLocal(ServerPlayer p) { return mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(p.m_20148_()); }
}
