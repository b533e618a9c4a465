package DraleNix;

import java.nio.charset.StandardCharsets;

/** A command packet from a MySQL client: the command byte and its argument (COM_FIELD_LIST: table NUL [wildcard]). */
public class CommandPacket {
    private final int command;
    private final String argument;

    public CommandPacket(byte[] payload) {
        this.command = payload[0] & 0xff;
        int end = payload.length;
        if (command == CommandType.COM_FIELD_LIST.code) {
            for (int i = 1; i < payload.length; i++) {
                if (payload[i] == 0) {
                    end = i;
                    break;
                }
            }
        }
        this.argument = new String(payload, 1, end - 1, StandardCharsets.UTF_8);
    }

    public int getCommand() {
        return command;
    }

    public String getArgument() {
        return argument;
    }

    public static String commandName(int command) {
        CommandType t = CommandType.of(command);
        return t == null ? "COM_0x" + Integer.toHexString(command) : t.name();
    }
}
