/*
 * States of the talk indicator; SoundSettingsHandler sets GREEN when talking starts.
 */
package info.soldevik.Driver.wt.activity;

enum IndicatorColor {
	NONE,
	GREEN,
	RED
}
