package info.soldevik.Driver;

/**
 * Kinds of change passed to postUpdate, for example POI after a point is added.
 */
public enum UpdateEvent {
	ARE_SETTINGS_CHANGED,
	SERVER_SETTINGS,
	IS_CUSTOM_FARE_CHANGED,
	RADIUSES,
	MONEY,
	UNCLOSED_ORDERS,
	POI
}
