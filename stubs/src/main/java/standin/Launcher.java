// Stand-in host (the game's launcher): starts the Game and runs typed lines as the player's commands.
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * Loads the mod and starts the server, then reads lines from standard input and runs each as a
 * command by the player (with or without the leading slash), ticking 20 times a second. Every
 * message and action-bar text the player is sent is printed. {@code stop} or the end of input
 * stops the server.
 */
public final class Launcher {
    private static final String END = "\u0000end";

    public static void main(String[] args) throws InterruptedException {
        Game game = Game.get();
        LinkedBlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (java.io.IOException ignored) {
                // End of input as far as the game is concerned.
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        ServerPlayer player = game.player;
        int chat = 0, bar = 0;
        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                String cmd = line.strip();
                if (cmd.equals(END) || cmd.equals("stop") || cmd.equals("/stop")) {
                    game.stop();
                    print(player.receivedMessages(), chat, "");
                    print(player.receivedActionBar(), bar, "[action bar] ");
                    System.exit(0);
                }
                if (!cmd.isEmpty()) game.command(player, cmd);
            }
            game.tick();
            chat = print(player.receivedMessages(), chat, "");
            bar = print(player.receivedActionBar(), bar, "[action bar] ");
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    private static int print(List<Component> sent, int from, String prefix) {
        for (int i = from; i < sent.size(); i++) System.out.println(prefix + sent.get(i).getString());
        System.out.flush();
        return sent.size();
    }
}
