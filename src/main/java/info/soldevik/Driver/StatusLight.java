/*
 * States passed to applyTalkState; UpdateMessageTask sets GREEN on message code 2.
 */
package info.soldevik.Driver;

enum StatusLight
{
	NONE,
	GREEN,
	RED
}
