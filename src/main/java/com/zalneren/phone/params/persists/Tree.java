package com.zalneren.phone.params.persists;

//树形结构
public  interface Tree {
}
