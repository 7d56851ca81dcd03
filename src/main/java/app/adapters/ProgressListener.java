package app.adapters;

import com.github.rahatarmanahmed.cpv.CircularProgressViewListener;

/**
 * What a {@link com.belvitro.user.components.CustomCircularProgressView} reports while it spins.
 */
public interface ProgressListener extends CircularProgressViewListener {
}
