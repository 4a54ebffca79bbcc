/*
 * Declares a stage that processes size samples from in into out, and resets.
 */
package info.soldevik.Driver.wt.audio;

interface AudioProcessor {

    void process(short[] in, short[] out, int size);
    void reset();
}
