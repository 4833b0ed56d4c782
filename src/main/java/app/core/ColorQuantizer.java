/*
 * Builds a 256-colour palette for a picture by training a network of 256 neurons on a sample of
 * its pixels, then maps any colour to its nearest entry. Calls must come in this order:
 * initialize, learn, convertMap, then getColorMap or map. learn and contest work in colour values
 * shifted left by 4, and convertMap brings them back to bytes. convertMap also sorts the neurons
 * by green and builds netIndex, which map needs for its search.
 */
package app.core;

/**
 * Reduces the colours of a picture to a 256-entry palette with a self-organising neural network
 * (NeuQuant, Anthony Dekker 1994). Pixels come as B,G,R byte triples, the palette comes out in the
 * same order.
 */
final class ColorQuantizer {
    private static final int NET_SIZE = 256;
    // four primes near 500: no picture length is divisible by all of them
    private static final int PRIME_1 = 499;
    private static final int PRIME_2 = 491;
    private static final int PRIME_3 = 487;
    private static final int PRIME_4 = 503;
    /**
     * Below this many bytes (3 × 503 = 1509), learn uses every pixel in order instead of stepping
     * by a prime.
     */
    private static final int MIN_PICTURE_BYTES = 3 * PRIME_4;
    private static final int MAX_NET_POS = NET_SIZE - 1;
    /**
     * Colours are kept shifted left by 4 while learning, so moves smaller than one byte level
     * still add up.
     */
    private static final int NET_BIAS_SHIFT = 4;
    private static final int CYCLES = 100;
    private static final int INT_BIAS_SHIFT = 16;
    private static final int INT_BIAS = 1 << INT_BIAS_SHIFT;
    private static final int GAMMA_SHIFT = 10;
    private static final int BETA_SHIFT = 10;
    /**
     * BETA = 65536 >> 10 = 64, added to the winner's frequency. BETA_GAMMA = 65536 << 0 = 65536,
     * taken from its bias.
     */
    private static final int BETA = INT_BIAS >> BETA_SHIFT;
    private static final int BETA_GAMMA = INT_BIAS << (GAMMA_SHIFT - BETA_SHIFT);
    private static final int INIT_RAD = NET_SIZE >> 3;
    private static final int RADIUS_BIAS_SHIFT = 6;
    private static final int RADIUS_BIAS = 1 << RADIUS_BIAS_SHIFT;
    /**
     * 32 × 64 = 2048, so the first neighbourhood radius is 32 neurons.
     */
    private static final int INIT_RADIUS = INIT_RAD * RADIUS_BIAS;
    private static final int RADIUS_DEC = 30;
    private static final int ALPHA_BIAS_SHIFT = 10;
    private static final int INIT_ALPHA = 1 << ALPHA_BIAS_SHIFT;
    private static final int RAD_BIAS_SHIFT = 8;
    private static final int RAD_BIAS = 1 << RAD_BIAS_SHIFT;
    /**
     * 1 << 18 = 262144 = INIT_ALPHA × RAD_BIAS, the divisor that undoes both scales in radPower.
     */
    private static final int ALPHA_RAD_BIAS = 1 << (ALPHA_BIAS_SHIFT + RAD_BIAS_SHIFT);

    private final byte[] picture;
    private final int length;
    /**
     * Not final because learn forces it to 1 for small pictures.
     */
    private int sampleFactor;
    private int alphaDec;
    /**
     * Each neuron holds B, G, R and, after convertMap, its index before sorting.
     */
    private final int[][] network = new int[NET_SIZE][4];
    /**
     * After convertMap, netIndex[g] is where map starts its search for a colour with green g.
     */
    private final int[] netIndex = new int[256];
    /**
     * bias and freq favour neurons that rarely win, so every palette entry ends up used.
     */
    private final int[] bias = new int[NET_SIZE];
    private final int[] freq = new int[NET_SIZE];
    /**
     * Weights for neighbours 0 to rad - 1 of the winner, recomputed whenever alpha or rad shrink.
     */
    private final int[] radPower = new int[INIT_RAD];

    ColorQuantizer(byte[] picture, int length, int sampleFactor) {
        this.picture = picture;
        this.length = length;
        this.sampleFactor = sampleFactor;
    }

    /** Spreads the neurons evenly over the grey axis. */
    void initialize() {
        for (int i = 0; i < NET_SIZE; i++) {
            int[] p = network[i];
            // (i << 12) / 256 = i << 4. Example: neuron 255 starts at 4080, which is grey 255 in
            // the shifted scale.
            p[0] = p[1] = p[2] = (i << (NET_BIAS_SHIFT + 8)) / NET_SIZE;
            // 65536 / 256 = 256, an equal starting share for every neuron.
            freq[i] = INT_BIAS / NET_SIZE;
            bias[i] = 0;
        }
    }

    /** Main learning loop over a sample of the pixels. */
    void learn() {
        if (length < MIN_PICTURE_BYTES) {
            sampleFactor = 1;
        }
        // Example: a sampleFactor of 10 gives 30 + 3 = 33, so alpha decays more slowly when fewer
        // pixels are sampled.
        alphaDec = 30 + ((sampleFactor - 1) / 3);
        int pix = 0;
        // Example: 30000 bytes with a sampleFactor of 10 gives 1000 samples. delta is then 10, so
        // the rates shrink about 100 times in total.
        int samplePixels = length / (3 * sampleFactor);
        int delta = samplePixels / CYCLES;
        int alpha = INIT_ALPHA;
        int radius = INIT_RADIUS;
        int rad = radius >> RADIUS_BIAS_SHIFT;
        // A radius of 1 or less would only touch the winner itself, so neighbour updates are
        // turned off.
        if (rad <= 1) {
            rad = 0;
        }
        for (int i = 0; i < rad; i++) {
            // Example: for i = 0 the weight is alpha × 256, the full step. It falls towards the
            // edge of the radius as (rad² − i²) / rad².
            radPower[i] = alpha * (((rad * rad - i * i) * RAD_BIAS) / (rad * rad));
        }
        int step;
        // A step of 3 × a prime that does not divide length makes the wrapped walk spread over the
        // whole picture instead of repeating a short cycle.
        if (length < MIN_PICTURE_BYTES) {
            step = 3;
        } else if ((length % PRIME_1) != 0) {
            step = 3 * PRIME_1;
        } else if ((length % PRIME_2) != 0) {
            step = 3 * PRIME_2;
        } else if ((length % PRIME_3) != 0) {
            step = 3 * PRIME_3;
        } else {
            step = 3 * PRIME_4;
        }
        int i = 0;
        while (i < samplePixels) {
            // Pixels are read as B, G, R at pix and shifted into network units. This stays on
            // pixel starts only when length is a multiple of 3.
            int b = (picture[pix] & 0xff) << NET_BIAS_SHIFT;
            int g = (picture[pix + 1] & 0xff) << NET_BIAS_SHIFT;
            int r = (picture[pix + 2] & 0xff) << NET_BIAS_SHIFT;
            // The winner by biased distance is moved fully by alpha, and its neighbours by their
            // radPower weights.
            int j = contest(b, g, r);
            alterSingle(alpha, j, b, g, r);
            if (rad != 0) {
                alterNeighbours(rad, j, b, g, r);
            }
            pix += step;
            // Wraps modulo length, since pix is always below length before step is added.
            if (pix >= length) {
                pix -= length;
            }
            i++;
            // With fewer than 100 samples, delta would be 0, so the rates shrink after every pixel
            // instead.
            if (delta == 0) {
                delta = 1;
            }
            if (i % delta == 0) {
                // Example: 1024 − 1024 / 30 = 1024 − 34 = 990.
                alpha -= alpha / alphaDec;
                // Example: 2048 − 2048 / 30 = 1980, so rad becomes 1980 >> 6 = 30.
                radius -= radius / RADIUS_DEC;
                rad = radius >> RADIUS_BIAS_SHIFT;
                if (rad <= 1) {
                    rad = 0;
                }
                for (j = 0; j < rad; j++) {
                    radPower[j] = alpha * (((rad * rad - j * j) * RAD_BIAS) / (rad * rad));
                }
            }
        }
    }

    /** Unbiases the network to byte values, sorts it on green and builds the green index. */
    void convertMap() {
        for (int i = 0; i < NET_SIZE; i++) {
            network[i][0] >>= NET_BIAS_SHIFT;
            network[i][1] >>= NET_BIAS_SHIFT;
            network[i][2] >>= NET_BIAS_SHIFT;
            // Keeps each neuron's original index, which survives the sort and is what map returns.
            network[i][3] = i;
        }
        int previousColor = 0;
        int startPos = 0;
        // Selection sort on green, recording in netIndex where each run of equal green values
        // sits.
        for (int i = 0; i < NET_SIZE; i++) {
            int[] p = network[i];
            int smallPos = i;
            int smallVal = p[1];
            for (int j = i + 1; j < NET_SIZE; j++) {
                if (network[j][1] < smallVal) {
                    smallPos = j;
                    smallVal = network[j][1];
                }
            }
            int[] q = network[smallPos];
            if (i != smallPos) {
                network[smallPos] = p;
                network[i] = q;
            }
            // When green changes, the previous value's entry points to the middle of its run.
            // Skipped green values point to the first neuron of the new run. Example: green 10 at
            // positions 4 to 7 gives (4 + 8) >> 1 = 6.
            if (smallVal != previousColor) {
                netIndex[previousColor] = (startPos + i) >> 1;
                for (int j = previousColor + 1; j < smallVal; j++) {
                    netIndex[j] = i;
                }
                previousColor = smallVal;
                startPos = i;
            }
        }
        // The last green run gets its midpoint, and every higher green points at the final neuron.
        netIndex[previousColor] = (startPos + MAX_NET_POS) >> 1;
        for (int j = previousColor + 1; j < 256; j++) {
            netIndex[j] = MAX_NET_POS;
        }
    }

    /** The palette, 3 bytes per entry in B,G,R order, indexed as map() answers. */
    byte[] getColorMap() {
        byte[] map = new byte[3 * NET_SIZE];
        int[] index = new int[NET_SIZE];
        for (int i = 0; i < NET_SIZE; i++) {
            // Inverts the sort, so the palette is written in original neuron order and matches the
            // indices map returns.
            index[network[i][3]] = i;
        }
        int k = 0;
        for (int i = 0; i < NET_SIZE; i++) {
            int j = index[i];
            map[k++] = (byte) network[j][0];
            map[k++] = (byte) network[j][1];
            map[k++] = (byte) network[j][2];
        }
        return map;
    }

    /** Index of the palette entry nearest to the colour, searched outwards from its green. */
    int map(int b, int g, int r) {
        // The largest possible distance is 3 × 255 = 765, so the first neuron looked at always
        // beats 1000 and best is never left at -1.
        int bestDistance = 1000;
        int best = -1;
        int i = netIndex[g];
        int j = i - 1;
        // Searches up and down from netIndex[g] at the same time.
        while (i < NET_SIZE || j >= 0) {
            if (i < NET_SIZE) {
                int[] p = network[i];
                int dist = p[1] - g;
                // The neurons are sorted by green, so once the green gap alone reaches the best
                // distance, no later neuron in this direction can win.
                if (dist >= bestDistance) {
                    i = NET_SIZE;
                } else {
                    i++;
                    dist = Math.abs(dist) + Math.abs(p[0] - b);
                    // Adds the red distance only while the partial sum is still below the best, to
                    // skip needless work.
                    if (dist < bestDistance) {
                        dist += Math.abs(p[2] - r);
                        if (dist < bestDistance) {
                            bestDistance = dist;
                            best = p[3];
                        }
                    }
                }
            }
            if (j >= 0) {
                int[] p = network[j];
                int dist = g - p[1];
                if (dist >= bestDistance) {
                    j = -1;
                } else {
                    j--;
                    dist = Math.abs(dist) + Math.abs(p[0] - b);
                    if (dist < bestDistance) {
                        dist += Math.abs(p[2] - r);
                        if (dist < bestDistance) {
                            bestDistance = dist;
                            best = p[3];
                        }
                    }
                }
            }
        }
        return best;
    }

    /** Moves the neighbours of neuron i towards the colour, less the farther they are. */
    private void alterNeighbours(int rad, int i, int b, int g, int r) {
        // lo and hi are exclusive bounds, clamped to the network's ends.
        int lo = Math.max(i - rad, -1);
        int hi = Math.min(i + rad, NET_SIZE);
        int j = i + 1;
        int k = i - 1;
        int m = 1;
        while (j < hi || k > lo) {
            // m is the distance from i, the same on both sides, so both neighbours at distance m
            // get the same weight.
            int a = radPower[m++];
            if (j < hi) {
                int[] p = network[j++];
                p[0] -= (a * (p[0] - b)) / ALPHA_RAD_BIAS;
                p[1] -= (a * (p[1] - g)) / ALPHA_RAD_BIAS;
                p[2] -= (a * (p[2] - r)) / ALPHA_RAD_BIAS;
            }
            if (k > lo) {
                int[] p = network[k--];
                p[0] -= (a * (p[0] - b)) / ALPHA_RAD_BIAS;
                p[1] -= (a * (p[1] - g)) / ALPHA_RAD_BIAS;
                p[2] -= (a * (p[2] - r)) / ALPHA_RAD_BIAS;
            }
        }
    }

    /** Moves neuron i towards the colour by alpha. */
    private void alterSingle(int alpha, int i, int b, int g, int r) {
        int[] n = network[i];
        // Moves by alpha / 1024 of the gap. Example: at the first alpha of 1024, the neuron takes
        // the colour exactly.
        n[0] -= (alpha * (n[0] - b)) / INIT_ALPHA;
        n[1] -= (alpha * (n[1] - g)) / INIT_ALPHA;
        n[2] -= (alpha * (n[2] - r)) / INIT_ALPHA;
    }

    /**
     * Finds the neuron nearest to the colour and updates the frequencies; returns the best neuron
     * after the bias that favours rarely chosen ones.
     */
    private int contest(int b, int g, int r) {
        int bestDistance = Integer.MAX_VALUE;
        int bestBiasDistance = bestDistance;
        int bestPos = -1;
        int bestBiasPos = bestPos;
        for (int i = 0; i < NET_SIZE; i++) {
            int[] n = network[i];
            // Manhattan distance in the shifted colour space.
            int dist = Math.abs(n[0] - b) + Math.abs(n[1] - g) + Math.abs(n[2] - r);
            if (dist < bestDistance) {
                bestDistance = dist;
                bestPos = i;
            }
            // The bias is shifted right by 12 to bring it to the scale of the distance.
            int biasDistance = dist - (bias[i] >> (INT_BIAS_SHIFT - NET_BIAS_SHIFT));
            if (biasDistance < bestBiasDistance) {
                bestBiasDistance = biasDistance;
                bestBiasPos = i;
            }
            // Every neuron's frequency decays by 1/1024 and that amount is added to its bias,
            // which slowly favours neurons that lose.
            int betaFreq = freq[i] >> BETA_SHIFT;
            freq[i] -= betaFreq;
            bias[i] += betaFreq << GAMMA_SHIFT;
        }
        // The unbiased winner's frequency grows and its bias drops, but the neuron returned for
        // training is the biased winner.
        freq[bestPos] += BETA;
        bias[bestPos] -= BETA_GAMMA;
        return bestBiasPos;
    }
}
