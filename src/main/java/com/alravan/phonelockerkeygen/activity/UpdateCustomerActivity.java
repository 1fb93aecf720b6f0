package com.alravan.phonelockerkeygen.activity;

import androidx.appcompat.app.AppCompatActivity;

// The update-customer screen that GenerateCodeActivity's Submit opens.
public class UpdateCustomerActivity extends AppCompatActivity {
}
