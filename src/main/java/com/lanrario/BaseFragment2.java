package com.lanrario;

import android.support.v4.app.Fragment;

public abstract class BaseFragment2 extends Fragment {
}
