/*
 * Answers a COM_FIELD_LIST request: it logs the command, resolves the schema, and checks the
 * user's privilege for that schema. It then returns either an error response or a field list built
 * for the table named in the packet argument.
 */
package DraleNix;

final class FieldListHandler extends CommandHandler {

	public FieldListHandler(SequencedBase session, CommandDescriptor command) {
		super(session, command);
	}

	@Override
	public ByteSource handle(CommandPacket packet) throws Exception {
		logger.log(2, session.getConnectionId(), CommandPacket.commandName(packet.getCommand()) + " " + packet.getArgument());
		// Without a current schema, the lookup falls back to INFORMATION_SCHEMA.
		String schema = (session.getHelper().currentSchema != null ? session.getHelper().currentSchema.getName() : "INFORMATION_SCHEMA");
		String table = packet.getArgument();
		CommandInfo command = new CommandInfo("COM_FIELD_LIST " + packet.getArgument(), CommandType.COM_FIELD_LIST);
		// On denial the message is logged at level 0 and answered with ACCESS_DENIED, and no field
		// list is built.
		if (AccessControl.forSchema(session.getSource().catalog, session.getSource().catalog.findSchema(schema)).isGranted(session.getHelper().user.getName(), command.getPrivilege()) == false) {
			String message = ProtocolErrors.format("Access denied for user '{0}'@'{1}'. {2}",
					new Object[] { session.getHelper().user.getName(), session.getHelper().user.getHost(),
					ProtocolErrors.format("The user {0} does not have the permission for {1}", new Object[] { session.getHelper().user.getName(), command.getName() }) });
			logger.log(0, session.getConnectionId(), message);
			return new ErrorResponse(session, ErrorCode.ACCESS_DENIED.withMessage(message));
		}
		FieldListBuilder builder = new FieldListBuilder(session);
		builder.setSchema(schema);
		builder.setTable(table);
		builder.setSchemaSettings(session.getDatabase().getSchema(schema).getSettings());
		return new FieldListResponse(session, (FieldList) builder.build());
	}
}
