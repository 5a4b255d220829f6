package com.velvalia.wizard;

import com.torriza.sighthd.R;

/**
 * 添加 Sensor Camera: the same page as {@link FragmentAddDevice}, listing the sensor cameras'
 * hot-spots (the wizard has switched its scan filter to them).
 */
public class FragmentAddSensorCamera extends FragmentAddDevice {
    /**
     * Only the title differs from FragmentAddDevice; the list, its filter and the actions all come
     * from there.
     */
    @Override
    int getTitle() {
        return R.string.setting_wizard_page_add_sensor_camera;
    }
}
