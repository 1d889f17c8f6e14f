/**
 * A part an actor fires: another actor of type typeId, spawned at anchor on an event.
 */
final class ActorPart {

	byte typeId;
	byte headingOffset;
	byte speed;
	int flags;
	int groupId;

	/**
	 * The event that fires the part: 1 and 2 timed, 3 on death, 5 on spawn, 6 once.
	 */
	int event;
	int delay;
	/**
	 * x then y, each read by GameData as a signed byte.
	 */
	int[] anchor = new int[2];

} // ActorPart
